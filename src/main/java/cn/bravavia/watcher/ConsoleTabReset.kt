/*
 * Clears the selected console tab when invoked, so the listening console shows again, and logs
 * that.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

import cn.bravavia.watcher.utils.LogTracker

internal class ConsoleTabReset(
    private val activeConsoleTab: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        activeConsoleTab.value = null
        LogTracker.log("已返回监听控制台。")
    }
}
