/*
 * Renders the footer slot of a lazy order list. While loadingMore is true it shows a spinner;
 * otherwise it shows a button that calls loadOrders for the next batch with isRefresh = false. The
 * class holds shared MutableState references for paging, filters, results and flags, and passes
 * them through unchanged. The caller owns that state, so the same instances must back both the
 * list and the loader. itemScope is accepted but never read.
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
import cn.bravavia.watcher.api.MobileOrder
import cn.bravavia.watcher.screens.components.CpBlue
import cn.bravavia.watcher.screens.components.CpPanelSoft
import cn.bravavia.watcher.screens.components.CpText
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope

/**
 * Only loadingMore is read here; every other state is handed to loadOrders exactly as given.
 */
internal class OrdersScreenLoadMoreContent(
    private val loadingMore: MutableState<Boolean>,
    private val settings: SettingsManager,
    private val scope: CoroutineScope,
    private val errorMsg: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val page: MutableState<Int>,
    private val context: Context,
    private val selectedStatus: MutableState<String>,
    private val selectedPayType: MutableState<String>,
    private val keyword: MutableState<String>,
    private val orders: MutableState<List<MobileOrder>>,
    private val totalCount: MutableState<Int>,
    private val hasMore: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            // While loadingMore is true no button exists, so this footer cannot trigger a second
            // load-more until the flag returns to false.
            if (loadingMore.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = CpBlue
                )
            } else {
                // isRefresh = false marks a continuation rather than a reload. The current page
                // and the filters selectedStatus, selectedPayType and keyword are passed so the
                // next batch matches the list already shown.
                Button(
                    onClick = {
                        loadOrders(
                            settings,
                            scope,
                            errorMsg,
                            loading,
                            page,
                            loadingMore,
                            context,
                            selectedStatus,
                            selectedPayType,
                            keyword,
                            orders,
                            totalCount,
                            hasMore,
                            isRefresh = false
                        )
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = CpPanelSoft,
                        contentColor = CpText
                    )
                ) {
                    // The label reads "load more".
                    Text("加载更多")
                }
            }
        }
    }
}
