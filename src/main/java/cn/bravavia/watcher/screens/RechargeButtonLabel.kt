/*
 * Supplies the text shown inside the recharge and plan purchase buttons; the recharge label reads
 * shared creating state, so it shows a busy message while an order is being created.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class RechargeButtonLabel(private val creatingRecharge: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (creatingRecharge.value) "正在创建..." else "确认创建充值单")
    }
}

/**
 * A planId of exactly "trial" gets the "切换" prefix and any other id gets "开通"; for example, label
 * "Pro" with planId "trial" gives "切换Pro".
 */
private fun rechargeButtonLabel(planId: String, label: String): String = if (planId == "trial") "切换$label" else "开通$label"

// Content of a plan's purchase button.
@Composable
internal fun RowScope.RechargeButtonLabel(planId: String, label: String) {
    Text(rechargeButtonLabel(planId, label), fontSize = 11.sp)
}
