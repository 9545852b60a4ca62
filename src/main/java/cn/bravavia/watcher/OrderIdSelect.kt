/*
 * Returns a one-argument callback that stores the given order id as selected.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal fun OrderIdSelect(clickedOrderId: MutableState<String?>) = { it: String ->
    clickedOrderId.value = it
}
