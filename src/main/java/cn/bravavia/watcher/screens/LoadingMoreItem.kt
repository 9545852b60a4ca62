/*
 * Draws the footer of the billing list: a small spinner while loadingMore is true, otherwise a
 * button that requests the next page. The class only holds the screen's shared state holders,
 * context, scope and settings. It passes them unchanged to loadBilling, so any results land in the
 * same state the screen reads. Because loadingMore alone picks what is shown, the button can only
 * be pressed while that flag is false.
 */
package cn.bravavia.watcher.screens

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.bravavia.watcher.api.MobileBillingRecord
import cn.bravavia.watcher.screens.components.CpBlue
import cn.bravavia.watcher.screens.components.CpPanelSoft
import cn.bravavia.watcher.screens.components.CpText
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope

/** 底部"加载更多"/加载中 占位 */
internal class LoadingMoreItem(
    private val settings: SettingsManager,
    private val scope: CoroutineScope,
    private val errorMsg: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val page: MutableState<Int>,
    private val loadingMore: MutableState<Boolean>,
    private val context: Context,
    private val selectedType: MutableState<String>,
    private val onRefresh: () -> Unit,
    private val billingRecords: MutableState<List<MobileBillingRecord>>,
    private val totalCount: MutableState<Int>,
    private val hasMore: MutableState<Boolean>,
) {
    /**
     * Declared on LazyItemScope so it can be called from inside an item block of a lazy list.
     */
    @Composable
    fun LazyItemScope.Content() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // 分页加载中显示进度，否则显示"加载更多"按钮
            if (loadingMore.value) {
                // Replaces the button, so no second load can be started from here while
                // loadingMore stays true.
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = CpBlue)
            } else {
                // The first twelve arguments are positional and must keep loadBilling's parameter
                // order. isRefresh = false marks this as a load-more request rather than a
                // refresh.
                Button(
                    onClick = {
                        loadBilling(
                            settings, scope, errorMsg, loading,
                            page, loadingMore, context,
                            selectedType, onRefresh,
                            billingRecords, totalCount, hasMore,
                            isRefresh = false,
                        )
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = CpPanelSoft,
                        contentColor = CpText,
                    ),
                ) { Text("加载更多") }
            }
        }
    }
}
