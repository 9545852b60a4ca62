package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Row-scoped 12sp label for loading the next page, matching BillingLoadMoreLabel.
 */
internal val ExceptionsLoadMoreLabel: @Composable RowScope.() -> Unit = { Text("加载更多...", fontSize = 12.sp) }
