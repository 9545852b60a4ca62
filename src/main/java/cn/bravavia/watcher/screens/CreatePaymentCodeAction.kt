/*
 * Checks the payment-code form held in shared Compose state, then creates the payment-code channel
 * through the signed mobile API on an IO coroutine. The class is invoked as a plain function, such
 * as a click handler, and each validation failure reports a message and returns before any network
 * call. On success it clears the uploaded URL and both payloads and calls onRefresh. On an error
 * response or an exception it only reports a message, and every outcome is reported on the main
 * dispatcher.
 */
package cn.bravavia.watcher.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobilePaymentCodeCreateRequest
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.utils.ApiErrorHelper
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CreatePaymentCodeAction(
    private val onActionMessage: (String) -> Unit,
    private val scope: CoroutineScope,
    private val uploadedCodeUrl: MutableState<String>,
    private val codeMode: MutableState<String>,
    private val codeAmount: MutableState<String>,
    private val codePayType: MutableState<String>,
    private val qrPayload: MutableState<String>,
    private val directPayUrl: MutableState<String>,
    private val context: Context,
    private val settings: SettingsManager,
    private val selectedDeviceId: MutableState<String>,
    private val alipayUserId: MutableState<String>,
    private val onRefresh: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (uploadedCodeUrl.value.isBlank()) {
            onActionMessage("请先选择并上传收款码图片")
            return
        }
        // Only "fixed" mode reads the amount, and any other mode sends 0.0. Unparseable text such
        // as "abc" also becomes 0.0, which the next check then rejects.
        val amountValue = if (codeMode.value == "fixed") {
            codeAmount.value.toDoubleOrNull() ?: 0.0
        } else {
            0.0
        }
        if (codeMode.value == "fixed" && amountValue <= 0) {
            onActionMessage("固定金额模式金额必须大于 0")
            return
        }
        // The QR payload is checked first, and the direct-pay URL is checked only when that
        // returns null, so at most one channel error is shown.
        val channelError = paymentPayloadChannelError(codePayType.value, qrPayload.value)
            ?: paymentPayloadChannelError(codePayType.value, directPayUrl.value)
        if (channelError != null) {
            onActionMessage(channelError)
            return
        }
        // Apart from the amount, the form values are read again inside the coroutine, so edits
        // made after the tap but before these reads are what gets sent.
        scope.launch(Dispatchers.IO) {
            try {
                val (code, timestamp, sign) = signedParts(settings)
                val api = RetrofitClient.getService(context)
                // Blank optional fields are sent as null
                val request = MobilePaymentCodeCreateRequest(
                    codePayType.value,
                    codeMode.value,
                    amountValue,
                    uploadedCodeUrl.value,
                    selectedDeviceId.value.ifBlank { null },
                    alipayUserId.value.ifBlank { null },
                    qrPayload.value.ifBlank { null },
                    directPayUrl.value.ifBlank { null }
                )
                val response = api.createMobilePaymentCode(
                    code,
                    timestamp,
                    sign,
                    request
                )
                // Results switch to Main so that onActionMessage and onRefresh run on the UI
                // thread.
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        uploadedCodeUrl.value = ""
                        qrPayload.value = ""
                        directPayUrl.value = ""
                        onActionMessage("收款码通道创建成功。")
                        onRefresh()
                    } else {
                        onActionMessage(ApiErrorHelper.formatApiError(response, "创建失败"))
                    }
                }
            } catch (error: Exception) {
                withContext(Dispatchers.Main) {
                    onActionMessage("新增收款码出错: ${error.message}")
                }
            }
        }
    }
}
