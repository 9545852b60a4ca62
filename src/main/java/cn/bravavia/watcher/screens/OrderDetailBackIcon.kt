package cn.bravavia.watcher.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import cn.bravavia.watcher.screens.components.CpText

/**
 * Icon-only back arrow with no receiver; the string is its accessibility label, tinted with the
 * shared CpText colour.
 */
internal val OrderDetailBackIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, "返回", tint = CpText)
}
