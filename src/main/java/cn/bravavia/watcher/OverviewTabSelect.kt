/*
 * Returns a callback that sets the active tab to "overview" when invoked.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal fun OverviewTabSelect(activeTab: MutableState<String?>) = {
    activeTab.value = "overview"
}
