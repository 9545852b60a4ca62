/*
 * Holds a row-scoped composable lambda that draws one bold 12sp text, so it can fill any RowScope
 * content slot.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val BillingBackLabel: @Composable RowScope.() -> Unit = {
    Text("返回", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
