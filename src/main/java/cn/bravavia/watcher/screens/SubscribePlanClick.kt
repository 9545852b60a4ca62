/*
 * Click handler that subscribes the device to one plan on an IO coroutine using signed request
 * parts. It then reports the outcome through onActionMessage on the main thread. Only a successful
 * response triggers onRefresh, so the caller reloads plan data after a real change.
 */
package cn.bravavia.watcher.screens

import android.content.Context
import cn.bravavia.watcher.api.MobileSubscribeRequest
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.utils.ApiErrorHelper
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SubscribePlanClick(
    private val scope: CoroutineScope,
    private val context: Context,
    private val planId: String,
    private val settings: SettingsManager,
    private val onActionMessage: (String) -> Unit,
    private val label: String,
    private val onRefresh: () -> Unit
) : () -> Unit {
    override fun invoke() {
        scope.launch(Dispatchers.IO) {
            try {
                // These are the same signed parts that the recharge click sends, destructured in
                // the same order.
                val (deviceId, timestamp, signature) = signedParts(settings)
                val service = RetrofitClient.getService(context)
                val response = service.subscribeMobilePlan(
                    deviceId,
                    timestamp,
                    signature,
                    MobileSubscribeRequest(planId)
                )
                // UI callbacks run on Main because the network call finished on an IO thread.
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        onActionMessage("开通 $label 成功！")
                        onRefresh()
                    } else {
                        // A non-2xx response is formatted by ApiErrorHelper, with "订阅失败" as the
                        // fallback text.
                        onActionMessage(ApiErrorHelper.formatApiError(response, "订阅失败"))
                    }
                }
            } catch (error: Exception) {
                // Network or parsing exceptions are shown with their raw message; a null message
                // shows as "null".
                withContext(Dispatchers.Main) {
                    onActionMessage("订阅请求出错: ${error.message}")
                }
            }
        }
    }
}
