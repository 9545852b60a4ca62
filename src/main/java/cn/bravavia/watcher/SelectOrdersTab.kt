/*
 * Click handler that switches the shared console tab state to the orders key.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal class SelectOrdersTab(private val activeConsoleTab: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        activeConsoleTab.value = "orders"
    }
}
