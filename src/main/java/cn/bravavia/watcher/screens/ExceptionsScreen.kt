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
import cn.bravavia.watcher.api.MobileException
import cn.bravavia.watcher.screens.components.ChoiceRow
import cn.bravavia.watcher.screens.components.CpAmber
import cn.bravavia.watcher.screens.components.CpBlue
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.ErrorRetry
import cn.bravavia.watcher.screens.components.PanelCard
import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.screens.components.formatDate
import cn.bravavia.watcher.screens.components.statusLabel
import cn.bravavia.watcher.utils.SettingsManager

private val exceptionStatusOptions = listOf("" to "全部", "open" to "待处理", "resolved" to "已处理")
private val exceptionTypeOptions = listOf("" to "全部", "unmatched" to "未匹配到账", "duplicate" to "重复到账")

/** Paged exception records with status and type filters; onBack returns to the overview. */
@Composable
internal fun ExceptionsScreen(settings: SettingsManager, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val exceptions = remember { mutableStateOf(listOf<MobileException>()) }
    val totalCount = remember { mutableStateOf(0) }
    val page = remember { mutableStateOf(1) }
    val hasMore = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val loadingMore = remember { mutableStateOf(false) }
    val selectedStatus = remember { mutableStateOf("") }
    val selectedType = remember { mutableStateOf("") }
    val load = { isRefresh: Boolean ->
        loadExceptions(settings, scope, errorMsg, loading, page, loadingMore, context, selectedStatus, selectedType, exceptions, totalCount, hasMore, isRefresh)
    }
    LaunchedEffect(Unit) { load(true) }
    val list = exceptions.value
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            PanelCard {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row {
                        Button(onClick = onBack, content = ExceptionsScreenLambda2)
                        IconButton(onClick = { load(true) }, content = ExceptionsScreenLambda1)
                    }
                    SectionTitle("异常记录", "共 ${totalCount.value} 条")
                    ChoiceRow(exceptionStatusOptions, selectedStatus) { load(true) }
                    ChoiceRow(exceptionTypeOptions, selectedType) { load(true) }
                }
            }
        }
        if (loading.value) item { CircularProgressIndicator(color = CpBlue, modifier = Modifier.padding(12.dp)) }
        // A failed first page is retried; a failed further page is asked for again.
        if (errorMsg.value.isNotEmpty()) {
            item {
                if (list.isEmpty()) ErrorRetry(errorMsg.value, { load(true) }, ExceptionsScreenLambda3)
                else ErrorRetry(errorMsg.value, { load(false) }, ExceptionsScreenLambda4)
            }
        }
        items(
            count = list.size,
            key = ExceptionsItemsKey({ it.id }, list),
            contentType = ExceptionsItemsContentType(ExceptionsItemsKeyNone, list),
            itemContent = { ExceptionsItemsItemContent(list)(this, it) },
        )
        if (hasMore.value) {
            item {
                ExceptionsScreenItemContent(loadingMore, settings, scope, errorMsg, loading, page, context, selectedStatus, selectedType, exceptions, totalCount, hasMore)(this)
            }
        }
    }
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
