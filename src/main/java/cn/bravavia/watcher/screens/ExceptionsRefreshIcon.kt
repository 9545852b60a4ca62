package cn.bravavia.watcher.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import cn.bravavia.watcher.screens.components.CpText

/**
 * Matches BillingRefreshIcon; the string passed to Icon is read by accessibility services, not
 * drawn.
 */
internal val ExceptionsRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "刷新", tint = CpText)
}
