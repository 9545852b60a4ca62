/*
 * A receiver-less composable lambda that draws the Refresh icon tinted CpText; its string is the
 * accessibility description, not visible text.
 */
package cn.bravavia.watcher.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import cn.bravavia.watcher.screens.components.CpText

internal val BillingRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "刷新", tint = CpText)
}
