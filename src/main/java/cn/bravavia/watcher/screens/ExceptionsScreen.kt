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
import cn.bravavia.watcher.api.MobileException
import cn.bravavia.watcher.screens.components.ChoiceRow
import cn.bravavia.watcher.screens.components.CpAmber
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.PanelCard
import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.screens.components.formatDate
import cn.bravavia.watcher.screens.components.statusLabel
import cn.bravavia.watcher.utils.SettingsManager

/**
 * The first key equals the initial value of selectedStatus, so 全部 is selected when the screen
 * opens.
 */
private val exceptionStatusOptions = listOf("" to "全部", "open" to "待处理", "resolved" to "已处理")
/**
 * ExceptionRowCard also uses this list to label a record's type; a type missing from it is shown
 * as its raw value.
 */
private val exceptionTypeOptions = listOf("" to "全部", "unmatched" to "未匹配到账", "duplicate" to "重复到账")

/** Paged exception records with status and type filters; onBack returns to the overview. */
@Composable
internal fun ExceptionsScreen(settings: SettingsManager, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered without keys, so loaded pages and flags survive recomposition but start over once
    // the screen leaves composition.
    val state = remember { PageState<MobileException>() }
    val selectedStatus = remember { mutableStateOf("") }
    val selectedType = remember { mutableStateOf("") }
    // The filter states go in as MutableState and the request reads their values only when it
    // runs, so a reload after a filter change asks for the new filter.
    val load = { isRefresh: Boolean ->
        state.run { loadExceptions(settings, scope, errorMsg, loading, page, loadingMore, context, selectedStatus, selectedType, items, totalCount, hasMore, isRefresh) }
    }
    PagedList(
        state, load, ExceptionsRetryLabel, ExceptionsLoadMoreLabel,
        header = {
            Row {
                Button(onClick = onBack, content = ExceptionsBackLabel)
                // Passing true always asks for page 1 again.
                IconButton(onClick = { load(true) }, content = ExceptionsRefreshIcon)
            }
            SectionTitle("异常记录", "共 ${state.totalCount.value} 条")
            ChoiceRow(exceptionStatusOptions, selectedStatus) { load(true) }
            ChoiceRow(exceptionTypeOptions, selectedType) { load(true) }
        },
        rows = { list ->
            items(
                count = list.size,
                key = ExceptionsItemsKey({ it.id }, list),
                contentType = ExceptionsItemsContentType(ExceptionsDefaultContentType, list),
                itemContent = { ExceptionsItemsItemContent(list)(this, it) },
            )
        },
        footer = {
            item {
                // Receives the same state objects as load; PagedList shows this footer only while
                // hasMore is true.
                state.run { ExceptionsScreenItemContent(loadingMore, settings, scope, errorMsg, loading, page, context, selectedStatus, selectedType, items, totalCount, hasMore)(this@item) }
            }
        },
    )
}

/** One exception record. */
@Composable
internal fun ExceptionRowCard(exception: MobileException) {
    PanelCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                "${exceptionTypeOptions.firstOrNull { it.first == exception.type }?.second ?: exception.type} · ¥${exception.amount} · ${payTypeLabel(exception.payType)} · ${exception.status.statusLabel()}",
                color = CpAmber, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )
            Text("${exception.message}  ${formatDate(exception.createdAt)}", color = CpMuted, fontSize = 11.sp)
        }
    }
}
