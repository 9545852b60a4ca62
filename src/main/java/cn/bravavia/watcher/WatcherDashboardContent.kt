/*
 * Renders the device binding panel, which shows either a pairing form or an unbind button
 * depending on the shared bound flag. The caller passes in every piece of state as MutableState,
 * so each write made here recomposes all readers of that state. Pairing calls register on the IO
 * dispatcher inside the caller's scope. It saves any returned token into the activity's settings,
 * then hands control to the activity's success handler or to the failure handler. Unbinding is
 * handled entirely by an action object that receives the same states.
 */
package cn.bravavia.watcher

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.screens.components.CpBlueDark
import cn.bravavia.watcher.screens.components.CpGreenDark
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.CpPanelSoft
import cn.bravavia.watcher.screens.components.CpRed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The caller owns every state and the coroutine scope, so the pairing coroutine is tied to that
 * scope rather than to this composition.
 */
@Composable
internal fun WatcherDashboardContent(
    isBound: MutableState<Boolean>,
    pairingMessage: MutableState<String?>,
    serverUrl: MutableState<String>,
    deviceCode: MutableState<String>,
    isPairing: MutableState<Boolean>,
    scope: CoroutineScope,
    activity: MainActivity,
    isUnbinding: MutableState<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.padding(16.dp)
    ) {
        // The badge text follows the bound flag and flips as soon as any handler sets isBound.
        SectionTitle(
            title = "设备绑定",
            badge = if (isBound.value) "Connected" else "Pairing"
        )

        // The message panel appears only while a message is set; each pairing tap clears it to
        // null, which hides the panel until a result arrives.
        pairingMessage.value?.let {
            Text(
                text = it,
                color = if (isBound.value) Color(0xFFA7F3D0) else CpMuted,
                fontSize = 12.sp,
                lineHeight = 17.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = if (isBound.value) CpGreenDark else CpPanelSoft,
                        shape = RoundedCornerShape(12.dp),
                    )
                    .padding(12.dp),
            )
        }

        // The fields are editable only while unbound, so the saved address and codes cannot be
        // edited in place after pairing.
        OutlinedTextField(
            value = serverUrl.value,
            onValueChange = ServerUrlUpdater(serverUrl),
            label = { Text("服务端地址") },
            singleLine = true,
            enabled = !isBound.value,
            modifier = Modifier.fillMaxWidth(),
        )

        // The codes remain one raw string, which is passed to register unsplit.
        OutlinedTextField(
            value = deviceCode.value,
            onValueChange = DeviceCodeUpdater(deviceCode),
            label = { Text("设备码") },
            placeholder = { Text("多个设备使用逗号分隔") },
            singleLine = true,
            enabled = !isBound.value,
            modifier = Modifier.fillMaxWidth(),
        )

        // Exactly one of the two buttons is shown, picked by the bound flag.
        if (!isBound.value) {
            Button(
                enabled = !isPairing.value,
                onClick = {
                    // Set before launching, so a second tap landing before recomposition starts
                    // no second request.
                    if (isPairing.value) return@Button
                    isPairing.value = true
                    pairingMessage.value = null
                    scope.launch {
                        // runCatching routes any throw from the network call or from the settings
                        // write to onFailure.
                        runCatching {
                            // The field values are read when this block runs, not at tap time. The
                            // fields stay enabled during pairing, so an edit made in between
                            // changes what is sent and saved.
                            val result = withContext(Dispatchers.IO) {
                                ApiClient.register(
                                    baseUrl = serverUrl.value,
                                    deviceCodes = deviceCode.value,
                                    androidId = activity.currentAndroidId(),
                                )
                            }
                            // Settings are written only when a token came back. With a null token
                            // nothing is saved, yet onSuccess still runs because no exception was
                            // thrown.
                            result.deviceToken?.let { token ->
                                activity.settings.apply { this.serverUrl = serverUrl.value; this.deviceCode = deviceCode.value; deviceSecret = token; setBound(true) }
                            }
                            result.message
                        }.onSuccess {
                            // Nothing in this file resets isPairing on success, so the button
                            // stays disabled unless the activity's handler does so.
                            activity.onPairingSucceeded(isBound, isPairing, pairingMessage)
                        }.onFailure {
                            // The exception message may be null when the thrown exception carried
                            // none.
                            onPairingFailed(it.message, isPairing, pairingMessage)
                        }
                    }
                },
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = CpBlueDark,
                    contentColor = Color.White,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The label tracks isPairing together with the enabled flag, so the disabled
                // button shows the in-progress text.
                Text(if (isPairing.value) "绑定中..." else "绑定设备")
            }
        } else {
            // The enabled state mirrors isUnbinding, which the action object receives along with
            // the scope, message and bound states.
            Button(
                enabled = !isUnbinding.value,
                onClick = UnbindButtonAction(activity, scope, isUnbinding, pairingMessage, isBound),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = CpRed,
                    contentColor = Color.White,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // invoke(this) passes the Button's row scope as receiver to the label object,
                // which is built from isUnbinding.
                UnbindButtonLabel(isUnbinding).invoke(this)
            }
        }
    }
}
