/*
 * Renders the record at a given index of the captured list as a row card, so the index must lie
 * within that list.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.bravavia.watcher.api.MobileBillingRecord

/** LazyColumn 内单条账单卡片 */
internal class BillingRecordItem(private val items: List<MobileBillingRecord>) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        BillingRecordRowCard(items[index])
    }
}
