/*
 * Click handler that switches the shared console tab state to the docs key.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal class SelectDocsTab(private val activeConsoleTab: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        activeConsoleTab.value = "docs"
    }
}
