/*
 * Handles a finished recharge-creation response. It clears the creating flag first. A successful
 * response carrying data becomes the active recharge, then a success notice is shown and the
 * payment URL is opened. A non-success status, a missing body or null data falls through to one
 * formatted error message.
 */
package cn.bravavia.watcher.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobileRechargeData
import cn.bravavia.watcher.api.MobileRechargeResponse
import cn.bravavia.watcher.utils.ApiErrorHelper
import cn.bravavia.watcher.utils.PaymentLauncher
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal class CreateRechargeRequest(
    private val response: Response<MobileRechargeResponse>,
    private val onActionMessage: (String) -> Unit,
    private val context: Context,
    private val creatingRechargeState: MutableState<Boolean>,
    private val activeRechargeState: MutableState<MobileRechargeData?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope,
    ) {
        creatingRechargeState.value = false
        if (response.isSuccessful) {
            if (response.body()?.data != null) {
                // The later `!!` reads depend on this assignment having just stored non-null data.
                activeRechargeState.value = response.body()!!.data
                onActionMessage(
                    "充值单创建成功${if (activeRechargeState.value!!.requires_manual_confirm) "，需人工确认" else ""}。",
                )
                PaymentLauncher.openUrl(
                    context = context,
                    url = activeRechargeState.value!!.payment_url,
                    onMessage = onActionMessage,
                )
                // Without this return, a successful creation would also report the failure message
                // below.
                return
            }
        }
        onActionMessage(
            ApiErrorHelper.formatApiError(
                response = response,
                fallback = "充值单创建失败",
            ),
        )
    }
}
