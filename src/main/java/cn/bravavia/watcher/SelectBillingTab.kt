/*
 * Click handler that switches the shared console tab state to the billing key.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal class SelectBillingTab(private val activeConsoleTab: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        activeConsoleTab.value = "billing"
    }
}
