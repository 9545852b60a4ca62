/*
 * Holds a row-scoped composable lambda that draws one 12sp text in the default weight.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val BillingLoadMoreLabel: @Composable RowScope.() -> Unit = { Text("加载更多...", fontSize = 12.sp) }
