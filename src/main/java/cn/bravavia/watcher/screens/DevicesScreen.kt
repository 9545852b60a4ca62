package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bravavia.watcher.api.MobileConsoleResponse
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.screens.components.CpAmberDark
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.InfoLine
import cn.bravavia.watcher.screens.components.PanelCard
import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.screens.components.formatDate
import cn.bravavia.watcher.screens.components.statusLabel
import cn.bravavia.watcher.utils.ApiErrorHelper
import cn.bravavia.watcher.utils.LogTracker
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The account's devices with their state, this phone's service states, and the reset of this device's secret. */
@Composable
internal fun DevicesScreen(
    response: MobileConsoleResponse,
    onRefresh: () -> Unit,
    scope: CoroutineScope,
    onActionMessage: (String) -> Unit,
    notificationAccess: Boolean,
    listenerConnected: Boolean,
    batteryOptimizationIgnored: Boolean,
) {
    val context = LocalContext.current
    // A new instance is made on each recomposition; it is used only to sign calls and to store the
    // new secret.
    val settings = SettingsManager(context)
    PanelCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            SectionTitle("设备列表", "${response.devices.size} 台")
            response.devices.forEach {
                InfoLine("${it.name} (${it.code})", it.status.statusLabel())
                Text("最后在线 ${formatDate(it.lastSeenAt)}", color = CpMuted, fontSize = 11.sp)
            }
        }
    }
    PanelCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            SectionTitle("本机服务状态")
            InfoLine("通知使用权", if (notificationAccess) "已开启" else "未开启")
            InfoLine("监听服务", if (listenerConnected) "已连接" else "未连接")
            InfoLine("电池优化", if (batteryOptimizationIgnored) "已忽略" else "受限制")
            Button(
                onClick = {
                    scope.launch(Dispatchers.IO) {
                        try {
                            // Signed with the secret currently stored, so the stored secret must
                            // not change before this call is made.
                            val (code, timestamp, sign) = signedParts(settings)
                            val result = RetrofitClient.getService(context).resetMobileDeviceSecret(code, timestamp, sign)
                            val body = result.body()
                            if (result.isSuccessful && body != null) {
                                // Saved before the UI is told, so the refresh that follows signs
                                // with the new secret.
                                settings.deviceSecret = body.deviceSecret
                                LogTracker.log("设备密钥已重置，新密钥已保存。")
                                withContext(Dispatchers.Main) { onActionMessage("设备密钥已重置，新密钥已保存到本机。"); onRefresh() }
                            } else {
                                // A refused call or empty body leaves the stored secret unchanged.
                                withContext(Dispatchers.Main) { onActionMessage(ApiErrorHelper.formatApiError(result, "重置密钥失败")) }
                            }
                        } catch (e: Exception) {
                            // Any exception, including a network failure, only shows its message;
                            // nothing stored changes.
                            withContext(Dispatchers.Main) { onActionMessage("重置密钥出错: ${e.message}") }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = CpAmberDark, contentColor = Color.White),
                content = ResetSecretLabel,
            )
        }
    }
}
