package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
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
import cn.bravavia.watcher.api.MobileBillingRecord
import cn.bravavia.watcher.screens.components.ChoiceRow
import cn.bravavia.watcher.screens.components.CpBlue
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.CpText
import cn.bravavia.watcher.screens.components.ErrorRetry
import cn.bravavia.watcher.screens.components.PanelCard
import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.screens.components.formatDate
import cn.bravavia.watcher.utils.SettingsManager

private val billingTypeOptions = listOf("" to "全部", "recharge" to "充值", "subscribe" to "套餐", "fee" to "手续费")

/** Paged billing records with a type filter; onRefresh runs after each first-page load, onBack closes it. */
@Composable
internal fun BillingScreen(settings: SettingsManager, onRefresh: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val billingRecords = remember { mutableStateOf(listOf<MobileBillingRecord>()) }
    val totalCount = remember { mutableStateOf(0) }
    val page = remember { mutableStateOf(1) }
    val hasMore = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val loadingMore = remember { mutableStateOf(false) }
    val selectedType = remember { mutableStateOf("") }
    val load = { isRefresh: Boolean ->
        loadBilling(settings, scope, errorMsg, loading, page, loadingMore, context, selectedType, onRefresh, billingRecords, totalCount, hasMore, isRefresh)
    }
    LaunchedEffect(Unit) { load(true) }
    val list = billingRecords.value
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            PanelCard {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row {
                        Button(onClick = onBack, content = BillingScreenLambda2)
                        IconButton(onClick = { load(true) }, content = BillingScreenLambda1)
                    }
                    SectionTitle("账单明细", "共 ${totalCount.value} 条")
                    ChoiceRow(billingTypeOptions, selectedType) { load(true) }
                }
            }
        }
        if (loading.value) item { CircularProgressIndicator(color = CpBlue, modifier = Modifier.padding(12.dp)) }
        // A failed first page is retried; a failed further page is asked for again.
        if (errorMsg.value.isNotEmpty()) {
            item {
                if (list.isEmpty()) ErrorRetry(errorMsg.value, { load(true) }, BillingScreenLambda3)
                else ErrorRetry(errorMsg.value, { load(false) }, BillingScreenLambda4)
            }
        }
        items(
            count = list.size,
            key = ItemKeyAt({ it.id }, list),
            contentType = ItemContentTypeAt(DefaultItemKey, list),
            itemContent = { with(BillingRecordItem(list)) { Content(it) } },
        )
        if (hasMore.value) {
            item {
                with(LoadingMoreItem(settings, scope, errorMsg, loading, page, loadingMore, context, selectedType, onRefresh, billingRecords, totalCount, hasMore)) { Content() }
            }
        }
    }
}

/** One billing record. */
@Composable
internal fun BillingRecordRowCard(record: MobileBillingRecord) {
    PanelCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("${billingTypeOptions.firstOrNull { it.first == record.type }?.second ?: record.type}  ¥${record.amount}", color = CpText, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text("${record.description} · 余额 ¥${record.balanceAfter} · ${formatDate(record.createdAt)}", color = CpMuted, fontSize = 11.sp)
        }
    }
}
