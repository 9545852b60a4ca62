package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Button label bound to the same in-flight flag that guards RechargeCreateClick.
 */
private class RechargeButtonLabel(private val creatingRecharge: MutableState<Boolean>) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reads state, so the label recomposes as soon as the flag flips.
        Text(if (creatingRecharge.value) "正在创建..." else "确认创建充值单")
    }
}
