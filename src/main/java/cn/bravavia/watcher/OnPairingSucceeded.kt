/*
 * Marks the device bound, ends pairing and sets a success message, then starts the foreground
 * keep-alive service from this activity.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

import cn.bravavia.watcher.service.ForegroundKeepAliveService

internal fun MainActivity.onPairingSucceeded(
    isBound: MutableState<Boolean>,
    isPairing: MutableState<Boolean>,
    pairingMessage: MutableState<String?>
) {
    isBound.value = true
    isPairing.value = false
    pairingMessage.value = "绑定成功。设备已在线，后台监听服务已启动。"

    ForegroundKeepAliveService.startService(this)
}
