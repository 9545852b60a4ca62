/*
 * Ends pairing and sets a failure message from the error text.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal fun onPairingFailed(
    friendlyError: String?,
    isPairing: MutableState<Boolean>,
    pairingMessage: MutableState<String?>
) {
    isPairing.value = false
    // A null error is appended as the literal text null.
    pairingMessage.value = "绑定失败：" + friendlyError
}
