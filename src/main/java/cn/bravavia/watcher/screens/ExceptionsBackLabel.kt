package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Matches BillingBackLabel; the RowScope receiver limits it to row-scoped slots such as button
 * content.
 */
internal val ExceptionsBackLabel: @Composable RowScope.() -> Unit = {
    Text("返回", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
