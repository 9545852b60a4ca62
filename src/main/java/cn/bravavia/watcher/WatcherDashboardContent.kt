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
import cn.bravavia.watcher.screens.components.cpBlueDark
import cn.bravavia.watcher.screens.components.cpGreenDark
import cn.bravavia.watcher.screens.components.cpMuted
import cn.bravavia.watcher.screens.components.cpPanelSoft
import cn.bravavia.watcher.screens.components.cpRed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pairing and unbinding panel. All state is hoisted into the MutableState arguments, so the caller
 * owns it and must keep it across recompositions.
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
        modifier = androidx.compose.ui.Modifier.padding(16.dp)
    ) {
        SectionTitle(
            title = "设备绑定",
            badge = if (isBound.value) "Connected" else "Pairing"
        )

        // Shown only after a pair or unbind attempt. Pairing clears it first, so a stale result
        // never sits beside a new attempt.
        pairingMessage.value?.let {
            Text(
                text = it,
                color = if (isBound.value) Color(0xFFA7F3D0) else cpMuted,
                fontSize = 12.sp,
                lineHeight = 17.sp,
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .background(
                        color = if (isBound.value) cpGreenDark else cpPanelSoft,
                        shape = RoundedCornerShape(12.dp),
                    )
                    .padding(12.dp),
            )
        }

        // Locked while bound, so the server address used for unbinding stays the one that was
        // paired.
        OutlinedTextField(
            value = serverUrl.value,
            onValueChange = { serverUrl.value = it },
            label = { Text("服务端地址") },
            singleLine = true,
            enabled = !isBound.value,
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
        )

        // Passed through unsplit; splitting the comma-separated codes is left to
        // ApiClient.register.
        OutlinedTextField(
            value = deviceCode.value,
            onValueChange = { deviceCode.value = it },
            label = { Text("设备码") },
            placeholder = { Text("多个设备使用逗号分隔") },
            singleLine = true,
            enabled = !isBound.value,
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
        )

        if (!isBound.value) {
            Button(
                enabled = !isPairing.value,
                onClick = {
                    scope.launch {
                        // Set inside the coroutine, so a second tap landing before recomposition
                        // can still launch another request.
                        isPairing.value = true
                        pairingMessage.value = null

                        // Any exception from the network call or from saving the token ends up in
                        // onFailure and leaves the device unbound.
                        runCatching {
                            val result = withContext(Dispatchers.IO) {
                                ApiClient.register(
                                    baseUrl = serverUrl.value,
                                    deviceCodes = deviceCode.value,
                                    androidId = activity.currentAndroidId(),
                                )
                            }
                            // A null token still counts as success, so the device is marked bound
                            // with no token saved.
                            result.deviceToken?.let { token ->
                                TokenStore.saveDeviceToken(activity, token)
                            }
                            result.message
                        }.onSuccess {
                            pairingMessage.value = it
                            isBound.value = true
                            // Background watching starts only after a successful registration.
                            activity.startWatcherBackground()
                        }.onFailure {
                            // A throwable with no message still shows the prefix, followed by an
                            // empty string.
                            pairingMessage.value = "注册失败：${it.message.orEmpty()}"
                        }

                        // Reached on both success and failure, so the button is always re-enabled.
                        isPairing.value = false
                    }
                },
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = cpBlueDark,
                    contentColor = Color.White,
                ),
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            ) {
                Text(if (isPairing.value) "绑定中..." else "绑定设备")
            }
        } else {
            Button(
                enabled = !isUnbinding.value,
                onClick = {
                    activity.stopWatcherBackground()
                    scope.launch {
                        isUnbinding.value = true

                        // A failed unbind is swallowed; the local token is still cleared below.
                        runCatching {
                            val token = TokenStore.loadDeviceToken(activity)
                            // A blank token means there is nothing to revoke on the server, so the
                            // call is skipped.
                            if (token.isNotBlank()) {
                                withContext(Dispatchers.IO) {
                                    ApiClient.unbind(
                                        baseUrl = TokenStore.loadServerUrl(activity),
                                        headers = TokenStore.loadDeviceHeaders(activity),
                                        androidId = activity.currentAndroidId(),
                                    )
                                }
                            }
                        }

                        // Runs whatever the server said, so the local state always ends up
                        // unbound.
                        TokenStore.clearDeviceToken(activity)
                        pairingMessage.value = "设备已解绑"
                        isBound.value = false
                        isUnbinding.value = false
                    }
                },
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = cpRed,
                    contentColor = Color.White,
                ),
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            ) {
                Text(if (isUnbinding.value) "解绑中..." else "解绑设备")
            }
        }
    }
}
