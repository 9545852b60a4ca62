package cn.bravavia.watcher

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import cn.bravavia.watcher.api.MobileConsoleResponse
import cn.bravavia.watcher.screens.BillingScreen
import cn.bravavia.watcher.screens.ExceptionsScreen
import cn.bravavia.watcher.screens.OrderDetailScreen
import cn.bravavia.watcher.screens.OrdersScreen
import cn.bravavia.watcher.screens.components.CpBackground
import cn.bravavia.watcher.screens.components.CpBlueDark
import cn.bravavia.watcher.screens.components.CpGreenDark
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.CpPanelSoft
import cn.bravavia.watcher.screens.components.CpRedDark
import cn.bravavia.watcher.screens.components.CpTerminal
import cn.bravavia.watcher.screens.components.CpText
import cn.bravavia.watcher.screens.components.ErrorRetry
import cn.bravavia.watcher.screens.components.InfoLine
import cn.bravavia.watcher.screens.components.PanelCard
import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.utils.LogTracker
import cn.bravavia.watcher.utils.PaymentCapture
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The start: the listener console (pairing, permissions, log, sandbox) and the mobile console. */
class MainActivity : ComponentActivity() {
    /**
     * Set first thing in onCreate, before setContent, because every composable and refresh reads
     * it.
     */
    lateinit var settings: SettingsManager
    /**
     * Held outside the composition so that onResume can update it and the permission rows redraw.
     */
    private val notificationAccess = mutableStateOf(false)
    private val batteryIgnored = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = SettingsManager(this)
        // Gets true only when the phone is marked bound but holds no secret, which leaves nothing
        // to sign calls with.
        handleMissingLocalSecret(settings.isBound && settings.deviceSecret.isBlank())
        setContent {
            val scope = rememberCoroutineScope()
            // Null shows the listener console and any key shows the mobile console. It is kept
            // with remember, not rememberSaveable, so a recreated activity opens on the listener
            // console again.
            val activeConsoleTab = remember { mutableStateOf<String?>(null) }
            Column(Modifier.fillMaxSize().background(CpBackground).padding(12.dp)) {
                val tab = activeConsoleTab.value
                if (tab == null) ListenerConsole(scope, activeConsoleTab) else MobileConsole(scope, activeConsoleTab, tab)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both grants are changed in system settings outside this app, so they are re-read each
        // time the user comes back.
        notificationAccess.value = isNotificationServiceEnabled()
        batteryIgnored.value = isBatteryOptimizationIgnored()
    }

    @Composable
    private fun ListenerConsole(scope: CoroutineScope, activeConsoleTab: MutableState<String?>) {
        // Seeded once from settings; after that it changes only through this state, not through
        // later edits to settings.
        val isBound = remember { mutableStateOf(settings.isBound) }
        val pairingMessage = remember { mutableStateOf<String?>(null) }
        val serverUrl = remember { mutableStateOf(settings.serverUrl) }
        val deviceCode = remember { mutableStateOf(settings.deviceCode) }
        val isPairing = remember { mutableStateOf(false) }
        val isUnbinding = remember { mutableStateOf(false) }
        val sandboxAmount = remember { mutableStateOf("0.01") }
        val sandboxMessage = remember { mutableStateOf<String?>(null) }
        val logState = rememberLazyListState()
        // Runs again whenever the log count changes, so the newest line stays in view.
        LaunchedEffect(LogTracker.logs.size) { scrollToLatestLog(logState) }
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // A corner size of 50 means 50 percent, which gives the status a pill shape.
            Column(Modifier.background(if (isBound.value) CpGreenDark else CpRedDark, RoundedCornerShape(50))) {
                StatusPillContent(if (isBound.value) "已绑定 · 到账监听中" else "未绑定")
            }
            PanelCard { WatcherDashboardContent(isBound, pairingMessage, serverUrl, deviceCode, isPairing, scope, this@MainActivity, isUnbinding) }
            PanelCard {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionTitle("权限状态")
                    Row(Modifier.background(if (notificationAccess.value) CpGreenDark else CpRedDark).padding(8.dp)) {
                        PermissionStatusText(notificationAccess.value, "通知使用权已开启", "通知使用权未开启")
                    }
                    Button(onClick = OpenNotificationSettings(this@MainActivity)) { Text("打开通知使用权设置") }
                    Row(Modifier.background(if (batteryIgnored.value) CpGreenDark else CpRedDark).padding(8.dp)) {
                        PermissionStatusText(batteryIgnored.value, "已忽略电池优化", "受电池优化限制")
                    }
                    Button(onClick = RequestBatteryOptimization(this@MainActivity)) { Text("忽略电池优化") }
                }
            }
            PanelCard {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionTitle("调试控制台", "${LogTracker.logs.size}")
                    LazyColumn(Modifier.fillMaxWidth().height(180.dp).background(CpTerminal), state = logState) {
                        items(LogTracker.logs) { Text(it, color = CpMuted, fontSize = 11.sp) }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(sandboxAmount.value, { sandboxAmount.value = it }, label = { Text("模拟金额") }, singleLine = true, modifier = Modifier.weight(1f))
                        Button(onClick = {
                            scope.launch {
                                // The amount text is put into a notification-like string, e.g.
                                // "微信支付收款0.01元", and passed through the same capture path that
                                // real payment notifications use.
                                val ok = withContext(Dispatchers.IO) {
                                    PaymentCapture.capture(this@MainActivity, PaymentCapture.WECHAT_PACKAGE, "微信支付", "微信支付收款${sandboxAmount.value.trim()}元")
                                }
                                // A null result is treated as an amount that could not be read;
                                // any other result goes to showSandboxResult.
                                if (ok == null) sandboxMessage.value = "请输入有效的模拟金额" else showSandboxResult(ok, sandboxMessage)
                            }
                        }) { Text("模拟微信到账") }
                    }
                    sandboxMessage.value?.let { Text(it, color = CpText, fontSize = 12.sp) }
                }
            }
            // Disabled until bound, because every mobile console call is signed with this device's
            // code and secret.
            Button(
                onClick = SelectOverviewTab(activeConsoleTab),
                enabled = isBound.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = CpBlueDark, contentColor = Color.White),
            ) { Text("打开移动控制台") }
        }
    }

    @Composable
    private fun MobileConsole(scope: CoroutineScope, activeConsoleTab: MutableState<String?>, tab: String) {
        val data = remember { mutableStateOf<MobileConsoleResponse?>(null) }
        val loading = remember { mutableStateOf(false) }
        val error = remember { mutableStateOf("") }
        val actionMessage = remember { mutableStateOf("") }
        val clickedBillingHistory = remember { mutableStateOf(false) }
        val clickedOrderId = remember { mutableStateOf<String?>(null) }
        // Loads once when the mobile console opens. Switching tabs keeps this composable and its
        // state, so it does not reload on its own.
        LaunchedEffect(Unit) { refresh(scope, loading, error, data) }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Button(onClick = ConsoleTabReset(activeConsoleTab), colors = ButtonDefaults.buttonColors(containerColor = CpRedDark)) { Text("返回", fontSize = 11.sp) }
            listOf(
                Triple("overview", "概览", SelectOverviewTab(activeConsoleTab)),
                Triple("devices", "设备", SelectDevicesTab(activeConsoleTab)),
                Triple("codes", "收款码", SelectCodesTab(activeConsoleTab)),
                Triple("orders", "订单", SelectOrdersTab(activeConsoleTab)),
                Triple("billing", "充值", SelectBillingTab(activeConsoleTab)),
                Triple("docs", "文档", SelectDocsTab(activeConsoleTab)),
            ).forEach { (key, label, select) ->
                Button(
                    onClick = select,
                    colors = ButtonDefaults.buttonColors(containerColor = if (key == tab) CpBlueDark else CpPanelSoft, contentColor = Color.White),
                ) { Text(label, fontSize = 11.sp) }
            }
        }
        if (loading.value) CircularProgressIndicator(Modifier.padding(8.dp))
        if (error.value.isNotEmpty()) ErrorRetry(error.value, { refresh(scope, loading, error, data) })
        // The order of the branches matters. The order detail must come before the order list, and
        // both history screens come before the data check, so they show even while the console
        // data is null.
        when {
            tab == "orders" && clickedOrderId.value != null -> OrderDetailScreen(clickedOrderId.value!!, settings, OrderIdClear(clickedOrderId))
            tab == "orders" -> OrdersScreen(settings, OrderIdSelect(clickedOrderId))
            // "exceptions" has no button in the tab row; it is reached only from the overview
            // panel.
            tab == "exceptions" -> ExceptionsScreen(settings, OverviewTabSelect(activeConsoleTab))
            tab == "billing" && clickedBillingHistory.value ->
                BillingScreen(settings, { refresh(scope, loading, error, data) }, BillingHistoryDismiss(clickedBillingHistory))
            // All remaining tabs need console data, so they show nothing until a load succeeds.
            data.value != null -> LazyColumn(Modifier.fillMaxSize()) {
                // Keyed, so the tab's screen keeps its state when the message panel appears above it.
                if (actionMessage.value.isNotEmpty()) item(key = "message") { NativeConsolePanelItem(actionMessage)(this) }
                // Keyed by tab, so a tab change gives a new item instead of reusing the previous
                // tab's state.
                item(key = tab) {
                    when (tab) {
                        "devices" -> NativeConsoleDevicesItem(scope, this@MainActivity, data, loading, error, actionMessage)(this)
                        "codes" -> NativeConsolePaymentCodesItem(scope, data, this@MainActivity, loading, error, actionMessage)(this)
                        "billing" -> NativeConsoleRechargeItem(scope, data, this@MainActivity, loading, error, actionMessage, clickedBillingHistory)(this)
                        "docs" -> DocsPanel()
                        else -> OverviewPanel(data.value!!) { activeConsoleTab.value = "exceptions" }
                    }
                }
            }
        }
    }

    @Composable
    private fun OverviewPanel(response: MobileConsoleResponse, onOpenExceptions: () -> Unit) {
        val summary = response.summary
        PanelCard {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                SectionTitle("概览")
                InfoLine("设备", "${summary.deviceCount} 台")
                InfoLine("收款码", "${summary.paymentCodeCount} 个")
                InfoLine("余额", "¥${summary.balance}")
                InfoLine("套餐", summary.planName)
                InfoLine("今日订单", "${summary.todayOrders} 笔 / ¥${summary.todayAmount}")
                Button(onClick = onOpenExceptions, modifier = Modifier.fillMaxWidth()) { Text("查看异常记录（${summary.pendingExceptions} 条待处理）") }
            }
        }
    }

    @Composable
    private fun DocsPanel() {
        PanelCard {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                SectionTitle("使用说明")
                listOf(
                    "1. 在平台网页控制台创建设备，复制 dev_ 开头的绑定码。",
                    "2. 在本机填写平台服务端地址和绑定码（多个用逗号分隔），点击“绑定设备”。",
                    "3. 开启通知使用权并忽略电池优化，保持本应用在后台运行。",
                    "4. 在“收款码”页上传微信或支付宝收款码并创建收款通道。",
                    "5. 顾客付款后，微信或支付宝的到账通知会被捕获并签名上传，平台自动匹配订单。",
                    "6. 未匹配的到账会进入异常记录；可用“模拟微信到账”测试整条链路。",
                ).forEach { Text(it, color = CpText, fontSize = 12.sp) }
            }
        }
    }

    /** Sets loading and loads the console, signed, on IO. */
    fun refresh(scope: CoroutineScope, loading: MutableState<Boolean>, error: MutableState<String>, data: MutableState<MobileConsoleResponse?>) {
        // Both values are set before the coroutine starts, so the spinner appears and the old
        // error clears at once.
        loading.value = true
        error.value = ""
        scope.launch(Dispatchers.IO) { nativeConsoleRefresh(this@MainActivity, data, error, loading) }
    }

    /**
     * True only when this package is among the enabled notification listeners.
     */
    fun isNotificationServiceEnabled(): Boolean = NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)

    fun isBatteryOptimizationIgnored(): Boolean = (getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)

    fun openNotificationSettings() = startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))

    /**
     * This action asks for the exemption for this package directly. Android requires the
     * REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission to be declared for it.
     */
    fun requestIgnoreBatteryOptimization() =
        startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))

    /**
     * Returns a blank string, never null, when the system gives no id.
     */
    fun currentAndroidId(): String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
}
