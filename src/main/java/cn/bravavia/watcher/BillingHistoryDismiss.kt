/*
 * Builds a no-argument callback that sets the billing-history flag to false only when invoked.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal fun BillingHistoryDismiss(clickedBillingHistory: MutableState<Boolean>) = {
    clickedBillingHistory.value = false
}
