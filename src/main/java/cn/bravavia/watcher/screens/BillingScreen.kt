package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.CpText
import cn.bravavia.watcher.screens.components.PanelCard
import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.screens.components.formatDate
import cn.bravavia.watcher.utils.SettingsManager

/**
 * The empty key means no type filter. The same pairs label the record rows.
 */
private val billingTypeOptions = listOf("" to "全部", "recharge" to "充值", "subscribe" to "套餐", "fee" to "手续费")

/** Paged billing records with a type filter; onRefresh runs after each first-page load, onBack closes it. */
@Composable
internal fun BillingScreen(settings: SettingsManager, onRefresh: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = remember { PageState<MobileBillingRecord>() }
    val selectedType = remember { mutableStateOf("") }
    // true starts again from the first page; false appends the next page.
    val load = { isRefresh: Boolean ->
        state.run { loadBilling(settings, scope, errorMsg, loading, page, loadingMore, context, selectedType, onRefresh, items, totalCount, hasMore, isRefresh) }
    }
    PagedList(
        state, load, BillingRetryLabel, BillingLoadMoreLabel,
        header = {
            Row {
                Button(onClick = onBack, content = BillingBackLabel)
                IconButton(onClick = { load(true) }, content = BillingRefreshIcon)
            }
            SectionTitle("账单明细", "共 ${state.totalCount.value} 条")
            ChoiceRow(billingTypeOptions, selectedType) { load(true) }
        },
        rows = { list ->
            items(
                count = list.size,
                key = ItemKeyAt({ it.id }, list),
                contentType = ItemContentTypeAt(DefaultContentType, list),
                itemContent = { with(BillingRecordItem(list)) { Content(it) } },
            )
        },
        footer = {
            item {
                state.run {
                    // The footer gets the same state and filter as the main load, so the next page
                    // follows the selected type.
                    with(LoadingMoreItem(settings, scope, errorMsg, loading, page, loadingMore, context, selectedType, onRefresh, items, totalCount, hasMore)) { Content() }
                }
            }
        },
    )
}

/** One billing record. */
@Composable
internal fun BillingRecordRowCard(record: MobileBillingRecord) {
    PanelCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A type missing from the options is shown as its raw key.
            Text("${billingTypeOptions.firstOrNull { it.first == record.type }?.second ?: record.type}  ¥${record.amount}", color = CpText, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text("${record.description} · 余额 ¥${record.balanceAfter} · ${formatDate(record.createdAt)}", color = CpMuted, fontSize = 11.sp)
        }
    }
}
