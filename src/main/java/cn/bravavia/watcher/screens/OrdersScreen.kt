package cn.bravavia.watcher.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bravavia.watcher.api.MobileOrder
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.screens.components.ChoiceRow
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.CpText
import cn.bravavia.watcher.screens.components.ErrorRetry
import cn.bravavia.watcher.screens.components.InfoLine
import cn.bravavia.watcher.screens.components.PanelCard
import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.screens.components.formatDate
import cn.bravavia.watcher.screens.components.statusLabel
import cn.bravavia.watcher.utils.ApiErrorHelper
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The first key matches the initial selectedStatus, so 全部 starts selected; the keys are what
 * getMobileOrders receives as the filter.
 */
internal val orderStatusOptions = listOf("" to "全部", "pending" to "待支付", "paid" to "已支付", "expired" to "已过期")
/**
 * payTypeLabel also reads this list, and it labels pay types on the order, exception and
 * payment-code screens; an unknown value is shown raw.
 */
internal val payTypeOptions = listOf("" to "全部", "wechat" to "微信", "alipay" to "支付宝")

/** "wechat" / "alipay" as 微信 / 支付宝. */
internal fun payTypeLabel(payType: String) = payTypeOptions.firstOrNull { it.first == payType }?.second ?: payType

/** Paged orders of the account with status, pay-type and keyword filters; a row click selects the order. */
@Composable
internal fun OrdersScreen(settings: SettingsManager, onOrderClick: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = remember { PageState<MobileOrder>() }
    val selectedStatus = remember { mutableStateOf("") }
    val selectedPayType = remember { mutableStateOf("") }
    val keyword = remember { mutableStateOf("") }
    // States go in as MutableState and are read when the request runs, so filters and keyword are
    // current at request time, for load-more too.
    val load = { isRefresh: Boolean ->
        state.run { loadOrders(settings, scope, errorMsg, loading, page, loadingMore, context, selectedStatus, selectedPayType, keyword, items, totalCount, hasMore, isRefresh) }
    }
    // Every filter change, search and refresh restarts at page 1.
    val reload = { load(true) }
    PagedList(
        state, load, { Text("重试") }, { Text("加载更多") },
        header = {
            SectionTitle("订单列表", "共 ${state.totalCount.value} 笔")
            ChoiceRow(orderStatusOptions, selectedStatus, reload)
            ChoiceRow(payTypeOptions, selectedPayType, reload)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Typing does not reload. The keyword is trimmed and sent with the next request,
                // so a load-more after editing the field already uses the edited text.
                OutlinedTextField(keyword.value, { keyword.value = it }, label = { Text("关键词") }, singleLine = true, modifier = Modifier.weight(1f))
                Button(onClick = reload) { Text("搜索") }
            }
        },
        rows = { list ->
            val itemKey = OrdersScreenItemKey({ it.id }, list)
            items(
                count = list.size,
                key = { itemKey(it) ?: it },
                contentType = OrdersScreenContentType(::ordersDefaultContentType, list),
                itemContent = { OrdersScreenItemContent(list, onOrderClick)(this, it) },
            )
        },
        footer = {
            item {
                state.run {
                    OrdersScreenLoadMoreContent(loadingMore, settings, scope, errorMsg, loading, page, context, selectedStatus, selectedPayType, keyword, items, totalCount, hasMore)(this@item)
                }
            }
        },
    )
}

/** One order in the list. */
@Composable
internal fun OrderRowCard(order: MobileOrder, onClick: () -> Unit) {
    PanelCard {
        Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("¥${order.amount} · ${payTypeLabel(order.payType)} · ${order.status.statusLabel()}", color = CpText, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text("${order.subject}  ${formatDate(order.createdAt)}", color = CpMuted, fontSize = 11.sp)
        }
    }
}

/** One order loaded by id, signed, with a back arrow. */
@Composable
internal fun OrderDetailScreen(orderId: String, settings: SettingsManager, onBack: () -> Unit) {
    val context = LocalContext.current
    // Keyed on orderId, so opening another order drops the old order and error instead of showing
    // them under the new id.
    val order = remember(orderId) { mutableStateOf<MobileOrder?>(null) }
    val errorMsg = remember(orderId) { mutableStateOf("") }
    // Not keyed on orderId; it only has to change for the effect to run again.
    val attempt = remember { mutableStateOf(0) }
    // Restarts when orderId changes or the retry button bumps attempt, cancelling the previous
    // run.
    LaunchedEffect(orderId, attempt.value) {
        // Cleared first so the error row hides while a retry runs; an order already loaded stays
        // on screen.
        errorMsg.value = ""
        try {
            val response = withContext(Dispatchers.IO) {
                // Code, timestamp and sign are taken fresh for each attempt.
                val (code, timestamp, sign) = signedParts(settings)
                RetrofitClient.getService(context).getMobileOrder(code, timestamp, sign, orderId)
            }
            val body = response.body()
            // A 2xx with an empty body counts as a failure, so order is only ever set from a
            // parsed body.
            if (response.isSuccessful && body != null) order.value = body
            else errorMsg.value = ApiErrorHelper.formatApiError(response, "订单加载失败")
        } catch (e: Exception) {
            // A null exception message appears as the text "null".
            errorMsg.value = "网络请求失败: ${e.message}"
        }
    }
    Column(Modifier.fillMaxSize()) {
        Row {
            IconButton(onClick = onBack, content = OrderDetailBackIcon)
            Text("订单详情", color = CpText, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
        }
        // Retry only bumps attempt; the effect above does the loading.
        if (errorMsg.value.isNotEmpty()) ErrorRetry(errorMsg.value, { attempt.value++ })
        order.value?.let {
            PanelCard {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    InfoLine("订单号", it.id)
                    InfoLine("商品", it.subject)
                    InfoLine("金额", "¥${it.amount}")
                    InfoLine("支付方式", payTypeLabel(it.payType))
                    InfoLine("状态", it.status.statusLabel())
                    InfoLine("收款设备", it.deviceCode ?: "-")
                    InfoLine("创建时间", formatDate(it.createdAt))
                    InfoLine("支付时间", formatDate(it.paidAt))
                }
            }
        }
    }
}
