/*
 * Click handler that validates the entered recharge amount and then creates a recharge order on an
 * IO coroutine. It hands the response or exception to CreateRechargeRequest or
 * CreateRechargeFailure on the main thread. The creatingRecharge state it shares with those
 * handlers and with the button label also blocks repeat clicks.
 */
package cn.bravavia.watcher.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobileRechargeData
import cn.bravavia.watcher.api.MobileRechargeRequest
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RechargeCreateClick(
    private val onActionMessage: (String) -> Unit,
    private val scope: CoroutineScope,
    private val creatingRecharge: MutableState<Boolean>,
    private val rechargeAmount: MutableState<String>,
    private val context: Context,
    private val settings: SettingsManager,
    private val rechargePayType: MutableState<String>,
    private val activeRecharge: MutableState<MobileRechargeData?>
) : () -> Unit {
    override fun invoke() {
        // Ignores clicks while a creation is still in flight, so double taps don't send duplicate
        // orders.
        if (creatingRecharge.value) return
        // Unparsable text like "abc" gives null; "0" or "-5" parse but fail the positive check,
        // while "12.5" passes.
        val amount = rechargeAmount.value.toDoubleOrNull()
        if (amount == null || amount <= 0.0) {
            onActionMessage("请输入有效充值金额")
            return
        }

        // Set before launching so the guard above and the label see the busy state right away.
        creatingRecharge.value = true
        scope.launch(Dispatchers.IO) {
            try {
                // The device id, timestamp and signature from signedParts are destructured in this
                // order and passed to the service in the same order.
                val (deviceId, timestamp, signature) = signedParts(settings)
                val service = RetrofitClient.getService(context)
                val response = service.createMobileRecharge(
                    deviceId,
                    timestamp,
                    signature,
                    MobileRechargeRequest(amount, rechargePayType.value)
                )
                // Both outcomes get creatingRecharge, which they need in order to end the busy
                // state.
                withContext(Dispatchers.Main, CreateRechargeRequest(response, onActionMessage, context, creatingRecharge, activeRecharge))
            } catch (error: Exception) {
                withContext(Dispatchers.Main, CreateRechargeFailure(onActionMessage, error, creatingRecharge))
            }
        }
    }
}
