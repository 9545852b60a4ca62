/*
 * Renders the refresh control's 12sp text, which changes while a status check runs.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class ActiveRechargeCardRefreshLabel(
    private val checkingStatus: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        // A true checkingStatus shows the first text, and false shows the second.
        Text(
            text = if (checkingStatus) "查询中..." else "刷新状态",
            fontSize = 12.sp,
        )
    }
}
