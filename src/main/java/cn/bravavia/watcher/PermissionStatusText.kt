/*
 * Shows one of two labels, chosen by a boolean flag, as small bold white text.
 */
package cn.bravavia.watcher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Declared on RowScope, so it can only be called inside a Row's content.
 */
@Composable
internal fun RowScope.PermissionStatusText(enabled: Boolean, enabledText: String, disabledText: String) {
    Text(
        text = if (enabled) enabledText else disabledText,
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
