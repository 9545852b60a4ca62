/*
 * Renders a fixed pay-type label as 11sp text inside a RowScope.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class RechargePayTypeLabel(
    private val label: String,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(text = label, fontSize = 11.sp)
    }
}
