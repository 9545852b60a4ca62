/*
 * Supplies the unbind button's text, showing a progress label while the shared isUnbinding state
 * is true and recomposing when it changes.
 */
package cn.bravavia.watcher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class UnbindButtonLabel(
    private val isUnbinding: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (isUnbinding.value) "正在解绑..." else "解绑后退出")
    }
}
