/*
 * Shows the payment codes screen as a console list item, using the loaded console response. Its
 * refresh callback reloads through the activity into the same loading, error and data holders, and
 * its message callback writes to the shared action message.
 */
package cn.bravavia.watcher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobileConsoleResponse
import cn.bravavia.watcher.screens.PaymentCodesScreen
import kotlinx.coroutines.CoroutineScope

/** Console list item that shows the payment codes screen for the loaded console data. */
internal class NativeConsolePaymentCodesItem(
    private val scope: CoroutineScope,
    private val data: MutableState<MobileConsoleResponse?>,
    private val activity: MainActivity,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val actionMessage: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // This throws if data is null, so the item must only be shown after a successful load.
        val response: MobileConsoleResponse = data.value!!
        PaymentCodesScreen(response, { activity.refresh(scope, loading, error, data) }, scope, { text -> actionMessage.value = text })
    }
}
