/*
 * A callback that stores each new amount string in rechargeAmount without any parsing or checks.
 */
package cn.bravavia.watcher.screens

import androidx.compose.runtime.MutableState

internal class RechargeAmountSetter(
    private val rechargeAmount: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        rechargeAmount.value = it
    }
}
