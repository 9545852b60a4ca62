/*
 * A click callback that stores its own key as the selected pay type in shared state.
 */
package cn.bravavia.watcher.screens

import androidx.compose.runtime.MutableState

internal class RechargePayTypeSelection(
    private val key: String,
    private val payType: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        payType.value = key
    }
}
