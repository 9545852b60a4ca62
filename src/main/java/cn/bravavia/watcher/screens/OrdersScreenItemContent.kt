/*
 * Draws one order row for a lazy list index and passes that order's id to onOrderClick when the
 * row is tapped.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.bravavia.watcher.api.MobileOrder

internal class OrdersScreenItemContent(
    private val items: List<MobileOrder>,
    private val onOrderClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val order = items[index]
        // Each row's click lambda captures its own order.
        OrderRowCard(order, {
            onOrderClick(order.id)
        })
    }
}
