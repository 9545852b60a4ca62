/*
 * Turns an already received status-update response into user feedback. Success reports a message
 * and triggers onRefresh, while failure reports the formatted API error without refreshing.
 */
package cn.bravavia.watcher.screens

import cn.bravavia.watcher.api.MobilePaymentCodeActionResponse
import cn.bravavia.watcher.utils.ApiErrorHelper
import retrofit2.Response

internal class UpdateResultHandler(
    private val response: Response<MobilePaymentCodeActionResponse>,
    private val onActionMessage: (String) -> Unit,
    private val onRefresh: () -> Unit
) {
    suspend fun update() {
        if (response.isSuccessful) {
            onActionMessage("收款码通道状态已更新。")
            onRefresh()
        } else {
            onActionMessage(ApiErrorHelper.formatApiError(response, "更新失败"))
        }
    }
}
