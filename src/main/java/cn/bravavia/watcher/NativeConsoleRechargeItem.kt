/*
 * Shows the recharge screen as a console list item, using the loaded console response. The screen
 * gets a refresh callback that reloads through the activity, a setter for the shared action
 * message, and a billing-history callback that raises a flag another part of the program can
 * observe.
 */
package cn.bravavia.watcher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobileConsoleResponse
import cn.bravavia.watcher.screens.RechargeScreen
import kotlinx.coroutines.CoroutineScope

/** Console list item that shows the recharge screen for the loaded console data. */
internal class NativeConsoleRechargeItem(
    private val scope: CoroutineScope,
    private val data: MutableState<MobileConsoleResponse?>,
    private val activity: MainActivity,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val actionMessage: MutableState<String>,
    private val clickedBillingHistory: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        val response: MobileConsoleResponse = data.value!!
        // The billing-history callback only ever sets the flag to true, and nothing here resets it
        // to false.
        RechargeScreen(response, { activity.refresh(scope, loading, error, data) }, scope, { text -> actionMessage.value = text }, { clickedBillingHistory.value = true })
    }
}
