/*
 * Applies an upload response to the UI state: the uploading flag is always cleared, and only a
 * successful response with a body stores the returned URL.
 */
package cn.bravavia.watcher.screens

import androidx.compose.runtime.MutableState

import cn.bravavia.watcher.api.MobilePaymentCodeUploadResponse
import cn.bravavia.watcher.utils.ApiErrorHelper

import retrofit2.Response

internal fun handleUploadResult(
    response: Response<MobilePaymentCodeUploadResponse>,
    onActionMessage: (String) -> Unit,
    isUploadingImg: MutableState<Boolean>,
    uploadedCodeUrl: MutableState<String>
) {
    isUploadingImg.value = false
    val uploaded = response.body()
    if (response.isSuccessful && uploaded != null) {
        uploadedCodeUrl.value = uploaded.url
        onActionMessage("收款码图片上传成功。若这是固定金额码，请选择固定金额并填写金额后再创建。")
    } else {
        // Reached both for HTTP errors and for a successful response that has no body.
        onActionMessage(ApiErrorHelper.formatApiError(response, "上传图片失败"))
    }
}
