/*
 * Click handler that switches the shared, nullable console tab state to the overview key.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal class SelectOverviewTab(private val activeConsoleTab: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        activeConsoleTab.value = "overview"
    }
}
