package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

/**
 * Returns a callback that switches the active tab back to "overview".
 */
private fun OverviewTabSelect(activeTab: MutableState<String>) = {
    activeTab.value = "overview"
    Unit
}
