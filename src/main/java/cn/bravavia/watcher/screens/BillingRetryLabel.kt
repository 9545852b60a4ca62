/*
 * A row-scoped composable lambda that draws one text with the default size and weight.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val BillingRetryLabel: @Composable RowScope.() -> Unit = { Text("重试") }
