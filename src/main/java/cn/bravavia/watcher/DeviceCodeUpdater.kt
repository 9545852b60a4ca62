/*
 * Callback that copies each received string into the shared device-code state.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal class DeviceCodeUpdater(
    private val deviceCode: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        deviceCode.value = it
    }
}
