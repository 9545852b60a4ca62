/*
 * Shows the devices screen as a console list item, using the console response and state holders
 * passed in at construction. The screen gets a refresh callback that reloads through the activity,
 * a setter for the shared action message, and the current notification, connection and battery
 * flags.
 */
package cn.bravavia.watcher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobileConsoleResponse
import cn.bravavia.watcher.screens.DevicesScreen
import cn.bravavia.watcher.service.PaymentNotificationListener
import kotlinx.coroutines.CoroutineScope

/** Console list item that shows the devices screen together with the local service states. */
internal class NativeConsoleDevicesItem(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
    private val data: MutableState<MobileConsoleResponse?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val actionMessage: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The non-null assertion throws if data is still null, so this item may only be shown once
        // a response has loaded.
        val response: MobileConsoleResponse = data.value!!
        DevicesScreen(response, { activity.refresh(scope, loading, error, data) }, scope, { text -> actionMessage.value = text }, activity.isNotificationServiceEnabled(), PaymentNotificationListener.connected, activity.isBatteryOptimizationIgnored())
    }
}
