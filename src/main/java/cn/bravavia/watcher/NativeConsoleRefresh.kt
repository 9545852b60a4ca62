/*
 * Loads this device's mobile console data with a signed request. It then stores either the
 * response body or an error message, and clears the loading flag. All state writes happen on the
 * main dispatcher.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobileConsoleResponse
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.utils.ApiErrorHelper
import cn.bravavia.watcher.utils.SignatureHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun nativeConsoleRefresh(
    activity: MainActivity,
    nativeConsoleData: MutableState<MobileConsoleResponse?>,
    nativeConsoleError: MutableState<String>,
    nativeConsoleLoading: MutableState<Boolean>,
) {
    try {
        // The request is signed with the device secret over the device code and timestamp
        val now = System.currentTimeMillis()
        val sign = SignatureHelper.calculateSignature(
            activity.settings.deviceCode,
            now,
            activity.settings.deviceSecret
        )
        val response = RetrofitClient.getService(activity).getMobileConsole(
            activity.settings.deviceCode,
            now.toString(),
            sign
        )

        // Success and failure both write state inside Dispatchers.Main.
        withContext(Dispatchers.Main) {
            // A successful status with a null body still takes the error branch.
            if (response.isSuccessful && response.body() != null) {
                nativeConsoleData.value = response.body()
            } else {
                nativeConsoleError.value = ApiErrorHelper.formatApiError(response, "移动控制台加载失败")
            }
            // Loading is cleared on every path. Older data or error values are not reset here.
            nativeConsoleLoading.value = false
        }
    } catch (e: Exception) {
        // Any exception from signing, service lookup or the call shows a connection message. It
        // uses the exception text, or a fixed fallback when that text is null.
        withContext(Dispatchers.Main) {
            nativeConsoleError.value = "移动控制台连接失败：${e.message ?: "网络异常"}"
            nativeConsoleLoading.value = false
        }
    }
}
