/*
 * Runs the unbind click. It checks that the device code and secret are stored, then signs the code
 * with the current time and asks the server to unbind. If the server accepts, it clears the local
 * binding and stops the keep-alive service. The shared isUnbinding, pairingMessage and isBound
 * states drive the screen: the request runs on the IO dispatcher, and every state change is posted
 * back to Main.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.service.ForegroundKeepAliveService
import cn.bravavia.watcher.utils.LogTracker
import cn.bravavia.watcher.utils.SignatureHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class UnbindButtonAction(
    private val activity: MainActivity,
    private val scope: CoroutineScope,
    private val isUnbinding: MutableState<Boolean>,
    private val pairingMessage: MutableState<String?>,
    private val isBound: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Ignores repeated taps while a request is running; every outcome below resets this flag.
        if (isUnbinding.value) return

        val code = activity.settings.deviceCode
        val secret = activity.settings.deviceSecret
        // Without both values no signature can be made, so nothing is sent.
        if (code.isBlank() || secret.isBlank()) {
            pairingMessage.value = "本机缺少云端密钥，无法安全解绑。请在网页控制台点击“重置设备密钥”后使用新的 dev_ 绑定码。"
            return
        }

        isUnbinding.value = true
        pairingMessage.value = "正在通知云端解除绑定..."

        scope.launch(Dispatchers.IO) {
            try {
                // The same millisecond value t is signed and sent as a string, so the two stay
                // consistent.
                val t = System.currentTimeMillis()
                val sig = SignatureHelper.calculateSignature(code, t, secret)
                val response = RetrofitClient.getService(activity).unbindMobileDevice(code, t.toString(), sig)
                if (response.isSuccessful) {
                    // The binding is cleared only after the server accepts; a failure or exception
                    // keeps it.
                    activity.settings.clearBinding()
                    withContext(Dispatchers.Main) {
                        isBound.value = false
                        isUnbinding.value = false
                        pairingMessage.value = "设备已在云端解除绑定，可重新输入该 dev_ 绑定码连接。"
                        ForegroundKeepAliveService.stopService(activity)
                    }
                    LogTracker.log("已主动解除云端设备绑定。前台守护服务终止。")
                } else {
                    val message = response.errorBody()?.string() ?: "云端拒绝解绑请求"
                    withContext(Dispatchers.Main) {
                        isUnbinding.value = false
                        pairingMessage.value = "解绑失败：$message。请保持当前绑定，或在网页控制台重置设备密钥。"
                    }
                    LogTracker.log("解绑失败：$message")
                }
            } catch (ex: Exception) {
                // Any exception, such as a network failure, resets the flag so the button can be
                // used again.
                withContext(Dispatchers.Main) {
                    isUnbinding.value = false
                    pairingMessage.value = "解绑失败：请检查网络后重试。${ex.message.orEmpty()}"
                }
                LogTracker.log("解绑异常：${ex.message ?: "unknown"}")
            }
        }
    }
}
