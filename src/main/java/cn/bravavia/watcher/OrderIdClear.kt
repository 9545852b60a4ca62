/*
 * Returns a callback that, when invoked, sets the selected order id to null.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal fun OrderIdClear(clickedOrderId: MutableState<String?>) = {
    clickedOrderId.value = null
}
