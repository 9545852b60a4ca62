/*
 * Ends recharge creation after an exception: it clears the creating flag so the busy state stops,
 * then reports the exception message.
 */
package cn.bravavia.watcher.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CreateRechargeFailure(
    private val onActionMessage: (String) -> Unit,
    private val e: Exception,
    private val creatingRechargeState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope,
    ) {
        creatingRechargeState.value = false
        onActionMessage("创建请求出错: ${e.message}")
    }
}
