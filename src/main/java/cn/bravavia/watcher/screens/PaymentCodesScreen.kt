package cn.bravavia.watcher.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bravavia.watcher.api.MobileConsoleResponse
import cn.bravavia.watcher.api.MobilePaymentCodeStatusRequest
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.screens.components.ChoiceRow
import cn.bravavia.watcher.screens.components.CpBlueDark
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.CpPanelSoft
import cn.bravavia.watcher.screens.components.CpText
import cn.bravavia.watcher.screens.components.PanelCard
import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/** Null when the payload is blank or belongs to the pay type's channel; else why it does not. */
internal fun paymentPayloadChannelError(payType: String, payload: String): String? {
    val text = payload.trim().lowercase()
    // An empty payload passes this check; whether it may be empty is left to the caller.
    if (text.isEmpty()) return null
    // A matching prefix, or the domain anywhere in the text, counts; a https link containing
    // weixin.qq.com passes.
    val wechat = text.startsWith("wxp://") || text.contains("weixin.qq.com")
    val alipay = text.startsWith("alipays://") || text.contains("alipay.com")
    // Pay types other than wechat and alipay are never rejected here.
    return when {
        payType == "wechat" && !wechat -> "微信收款码内容必须是微信收款链接（wxp:// 或 weixin.qq.com）"
        payType == "alipay" && !alipay -> "支付宝收款码内容必须是支付宝收款链接（alipays:// 或 alipay.com）"
        else -> null
    }
}

/** The account's payment codes with enable / disable, and the form that uploads a QR image and creates a code. */
@Composable
internal fun PaymentCodesScreen(response: MobileConsoleResponse, onRefresh: () -> Unit, scope: CoroutineScope, onActionMessage: (String) -> Unit) {
    val context = LocalContext.current
    val settings = SettingsManager(context)
    val message = actionMessageHandler(onActionMessage)
    val uploadedCodeUrl = remember { mutableStateOf("") }
    val codeMode = remember { mutableStateOf("fixed") }
    val codeAmount = remember { mutableStateOf("") }
    val codePayType = remember { mutableStateOf("wechat") }
    val qrPayload = remember { mutableStateOf("") }
    val directPayUrl = remember { mutableStateOf("") }
    // deviceCode can hold several codes separated by commas, and the first is preselected: "A1,B2"
    // gives "A1".
    val selectedDeviceId = remember { mutableStateOf(settings.deviceCode.substringBefore(",")) }
    val alipayUserId = remember { mutableStateOf("") }
    val isUploadingImg = remember { mutableStateOf(false) }
    // GetContent passes null when the picker is cancelled, and nothing is uploaded then.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Set before the launch so the pick button is disabled at once and a second upload
            // cannot start.
            isUploadingImg.value = true
            scope.launch(Dispatchers.IO) { uploadPaymentCode(context, uri, settings, message, isUploadingImg, uploadedCodeUrl) }
        }
    }
    PanelCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle("收款码通道", "${response.paymentCodes.size} 个")
            // Rows reflect response as passed in, so a toggle shows only once a new response
            // arrives.
            response.paymentCodes.forEach { code ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "${payTypeLabel(code.payType)} · ${if (code.mode == "fixed") "固定 ¥${code.amount}" else "任意金额"} · ${code.deviceCode ?: "全部设备"} · ${if (code.enabled) "启用中" else "已停用"}",
                        color = CpText, fontSize = 12.sp, modifier = Modifier.weight(1f),
                    )
                    Button(onClick = {
                        scope.launch(Dispatchers.IO) {
                            try {
                                val (deviceCode, timestamp, sign) = signedParts(settings)
                                val result = RetrofitClient.getService(context)
                                    .updateMobilePaymentCodeStatus(deviceCode, timestamp, sign, code.id, MobilePaymentCodeStatusRequest(!code.enabled))
                                // UpdateResultHandler runs on Main; exceptions thrown by the call
                                // go to the catch below instead.
                                withContext(Dispatchers.Main) { UpdateResultHandler(result, message, onRefresh).update() }
                            } catch (e: Exception) {
                                withContext(Dispatchers.Main) { message("更新收款码出错: ${e.message}") }
                            }
                        }
                    }) { Text(if (code.enabled) "停用" else "启用", fontSize = 11.sp) }
                }
            }
        }
    }
    PanelCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle("新增收款码")
            ChoiceRow(listOf("wechat" to "微信", "alipay" to "支付宝"), codePayType)
            ChoiceRow(listOf("fixed" to "固定金额", "any" to "任意金额"), codeMode)
            // Hidden for 任意金额, but codeAmount keeps its text, so switching back restores it.
            if (codeMode.value == "fixed") {
                OutlinedTextField(codeAmount.value, { codeAmount.value = it }, label = { Text("金额") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            // The keys are device codes, so selectedDeviceId holds a code.
            ChoiceRow(response.devices.map { it.code to it.name }, selectedDeviceId)
            // Shown only for 支付宝; the value is kept when the pay type changes.
            if (codePayType.value == "alipay") {
                OutlinedTextField(alipayUserId.value, { alipayUserId.value = it }, label = { Text("支付宝用户 ID") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            OutlinedTextField(qrPayload.value, { qrPayload.value = it }, label = { Text("二维码内容") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(directPayUrl.value, { directPayUrl.value = it }, label = { Text("直接支付链接") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // Disabled during an upload so two images are not sent at once.
            Button(
                onClick = ImagePickerAction(imagePicker),
                enabled = !isUploadingImg.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = CpPanelSoft, contentColor = Color.White),
            ) { Text(if (isUploadingImg.value) "上传中..." else "选择收款码图片") }
            // ifBlank also treats a whitespace-only URL as not uploaded.
            Text(uploadedCodeUrl.value.ifBlank { "尚未上传图片" }, color = CpMuted, fontSize = 11.sp)
            Button(
                onClick = CreatePaymentCodeAction(message, scope, uploadedCodeUrl, codeMode, codeAmount, codePayType, qrPayload, directPayUrl, context, settings, selectedDeviceId, alipayUserId, onRefresh),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = CpBlueDark, contentColor = Color.White),
            ) { Text("创建") }
        }
    }
}
