/*
 * A suspending callback that asks the server for one recharge's current status and reports it
 * through onActionMessage. It builds signed request parts from settings, fetches the recharge by
 * recharge_id, and then switches to the main thread to update Compose state. checkingStatusState
 * is set back to false on every path: a good response, an error response or a thrown exception.
 */
package cn.bravavia.watcher.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobileRechargeData
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.screens.components.statusLabel
import cn.bravavia.watcher.utils.ApiErrorHelper
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RechargeStatusCheck(
    private val context: Context,
    private val recharge: MobileRechargeData,
    private val settings: SettingsManager,
    private val onActionMessage: (String) -> Unit,
    private val onRefresh: () -> Unit,
    private val checkingStatusState: MutableState<Boolean>,
    private val activeRechargeState: MutableState<MobileRechargeData?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            val (code, timestamp, sign) = signedParts(settings)
            // The network call runs on the caller's dispatcher, and only the state updates below
            // move to Main.
            val response = RetrofitClient.getService(context).getMobileRecharge(code, timestamp, sign, recharge.recharge_id)
            withContext(Dispatchers.Main) {
                // This is cleared before branching, so the checking flag drops however the
                // response turns out.
                checkingStatusState.value = false
                if (response.isSuccessful && response.body() != null) {
                    val result = response.body()!!
                    val statusText = result.status
                    onActionMessage("充值单状态: ${statusText.statusLabel()}")
                    // Only "success" clears the active recharge and calls onRefresh, while other
                    // statuses just show a message.
                    if (statusText == "success") {
                        activeRechargeState.value = null
                        onRefresh()
                    }
                } else {
                    onActionMessage(ApiErrorHelper.formatApiError(response, "状态查询失败"))
                }
            }
        } catch (e: Exception) {
            // Any exception, including one from signing or fetching, still clears the flag and
            // shows its message.
            withContext(Dispatchers.Main) {
                checkingStatusState.value = false
                onActionMessage("请求状态出错: ${e.message}")
            }
        }
    }
}
