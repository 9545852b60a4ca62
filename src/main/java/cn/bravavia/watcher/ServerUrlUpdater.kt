/*
 * Callback that stores each received string as the new server URL state.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal class ServerUrlUpdater(
    private val serverUrl: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        serverUrl.value = it
    }
}
