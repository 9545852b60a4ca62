package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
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
import cn.bravavia.watcher.RechargeCardContent
import cn.bravavia.watcher.api.MobileConsoleResponse
import cn.bravavia.watcher.api.MobileRechargeData
import cn.bravavia.watcher.screens.components.CpBlueDark
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.CpPanelSoft
import cn.bravavia.watcher.screens.components.CpText
import cn.bravavia.watcher.screens.components.InfoLine
import cn.bravavia.watcher.screens.components.PanelCard
import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.screens.components.statusLabel
import cn.bravavia.watcher.utils.PaymentLauncher
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch


/** Balance and plan, the plans to subscribe, a new recharge, the pending recharge's card and recent recharge orders. */
@Composable
internal fun RechargeScreen(
    response: MobileConsoleResponse,
    onRefresh: () -> Unit,
    scope: CoroutineScope,
    onActionMessage: (String) -> Unit,
    onOpenBillingHistory: () -> Unit,
) {
    val context = LocalContext.current
    val settings = SettingsManager(context)
    val rechargeAmount = remember { mutableStateOf("") }
    // 支付宝 is preselected, matching the first pay-type button.
    val rechargePayType = remember { mutableStateOf("alipay") }
    val creatingRecharge = remember { mutableStateOf(false) }
    // Holds the recharge just created. While it is null the pending-recharge card is not drawn,
    // and it lasts only as long as this composition.
    val activeRechargeState = remember { mutableStateOf<MobileRechargeData?>(null) }
    val checkingStatus = remember { mutableStateOf(false) }
    // Reused by the plan, create and open-payment buttons.
    val buttonColors = ButtonDefaults.buttonColors(containerColor = CpBlueDark, contentColor = Color.White)
    PanelCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle("余额与套餐")
            InfoLine("账户余额", "¥${response.summary.balance}")
            InfoLine("当前套餐", response.summary.planName)
            val plans = response.plans
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keys by plan id and falls back to the index when the lookup gives null, so index
                // 2 with no id becomes key 2.
                items(plans.size, key = KeyedItemLookup({ it.id }, plans).let { lookup -> { index: Int -> lookup(index) ?: index } }) { index ->
                    val plan = plans[index]
                    Column(Modifier.width(150.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("${plan.name} ¥${plan.price}", color = CpText, fontSize = 13.sp)
                        Text(plan.description, color = CpMuted, fontSize = 11.sp)
                        // plan.id and plan.name are captured per item, so each button acts on its
                        // own plan.
                        Button(onClick = SubscribePlanClick(scope, context, plan.id, settings, onActionMessage, plan.name, onRefresh), colors = buttonColors) {
                            RechargeButtonLabel(plan.id, plan.name)
                        }
                    }
                }
            }
        }
    }
    PanelCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle("余额充值")
            // The chips get rechargeAmount, the same state the field below edits.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), content = AmountChipsContent(rechargeAmount))
            OutlinedTextField(rechargeAmount.value, RechargeAmountSetter(rechargeAmount), label = { Text("充值金额") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The selected pay type gets CpBlueDark and the others CpPanelSoft.
                listOf("alipay" to "支付宝", "wechat" to "微信").forEach { (key, label) ->
                    Button(
                        onClick = RechargePayTypeSelection(key, rechargePayType),
                        colors = ButtonDefaults.buttonColors(containerColor = if (rechargePayType.value == key) CpBlueDark else CpPanelSoft, contentColor = Color.White),
                    ) { with(RechargePayTypeLabel(label)) { invoke() } }
                }
            }
            // Receives activeRechargeState, the state that shows the pending-recharge card below
            // once it is set.
            Button(
                onClick = RechargeCreateClick(onActionMessage, scope, creatingRecharge, rechargeAmount, context, settings, rechargePayType, activeRechargeState),
                modifier = Modifier.fillMaxWidth(),
                colors = buttonColors,
            ) { RechargeButtonLabel(creatingRecharge).invoke(this) }
        }
    }
    // checkStatus sets checkingStatus before the launch so the refresh button disables at once.
    // The trailing Unit keeps it a () -> Unit instead of returning the Job, which onClick needs.
    activeRechargeState.value?.let { recharge ->
        val checkStatus = {
            checkingStatus.value = true
            scope.launch(Dispatchers.IO) { RechargeStatusCheck(context, recharge, settings, onActionMessage, onRefresh, checkingStatus, activeRechargeState)() }
            Unit
        }
        PanelCard {
            // The card gets the same checkStatus as the button below, so both set checkingStatus
            // and run the same check.
            RechargeCardContent(recharge, checkStatus)
            Row(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = ActiveRechargeCardOpenPaymentAction(recharge, context), colors = buttonColors) {
                    with(ActiveRechargeCardPaymentLabel(recharge)) { invoke() }
                }
                // Disabled while checkingStatus is set, whether the check was started by this
                // button or by the card.
                Button(onClick = checkStatus, enabled = !checkingStatus.value) {
                    with(ActiveRechargeCardRefreshLabel(checkingStatus.value)) { invoke() }
                }
            }
        }
    }
    PanelCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            SectionTitle("最近充值单", "${response.rechargeOrders.size}")
            response.rechargeOrders.forEach { order ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("¥${order.amount} · ${order.status.statusLabel()}", color = CpText, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    // Only pending orders get a pay button; the others show just amount and
                    // status.
                    if (order.status == "pending") {
                        // The URL is opened through PaymentLauncher, which gets onActionMessage
                        // for its messages.
                        Button(onClick = RechargeRowItemOpenPaymentAction({ PaymentLauncher.openUrl(context, it, onActionMessage) }, order)) {
                            Text("去支付", fontSize = 11.sp)
                        }
                    }
                }
            }
            // Navigation to the billing history is left to the caller.
            Button(onClick = onOpenBillingHistory, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = CpPanelSoft, contentColor = Color.White)) {
                Text("查看账单明细")
            }
        }
    }
}
