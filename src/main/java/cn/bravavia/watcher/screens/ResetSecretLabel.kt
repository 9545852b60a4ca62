/*
 * A row-scoped composable lambda that draws one 12sp text label, in the same style as the
 * load-more labels.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val ResetSecretLabel: @Composable RowScope.() -> Unit = { Text("重置当前设备密钥", fontSize = 12.sp) }
