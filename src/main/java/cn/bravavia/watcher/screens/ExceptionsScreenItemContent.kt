/*
 * Renders the footer row at the end of the exception list: a small spinner while more items are
 * loading, otherwise a button that requests the next page. The class only holds the screen's
 * shared state objects and forwards them unchanged to loadExceptions, so the footer reads and
 * writes the same list, paging and filter state as the rest of the screen. Because
 * loadingMore.value is read inside the composable, the row recomposes whenever that flag changes.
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
import androidx.compose.ui.unit.sp
import cn.bravavia.watcher.api.MobileException
import cn.bravavia.watcher.screens.components.CpBlue
import cn.bravavia.watcher.screens.components.CpPanelSoft
import cn.bravavia.watcher.screens.components.CpText
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope

/** `item { ... }` 槽：列表尾部的加载更多行。 */
internal class ExceptionsScreenItemContent(
    private val loadingMore: MutableState<Boolean>,
    private val settings: SettingsManager,
    private val scope: CoroutineScope,
    private val errorMsg: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val page: MutableState<Int>,
    private val context: Context,
    private val selectedStatus: MutableState<String>,
    private val selectedType: MutableState<String>,
    private val exceptions: MutableState<List<MobileException>>,
    private val totalCount: MutableState<Int>,
    private val hasMore: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Full width with vertical padding, centering whichever child is shown.
        Box(
            Modifier.fillMaxWidth().padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // While a page load is in progress the button is replaced, so it cannot be tapped
            // again until loadingMore turns false.
            if (loadingMore.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = CpBlue
                )
            } else {
                // Passes isRefresh = false with the current status and type filters, marking this
                // as a next-page load rather than a refresh.
                Button(
                    onClick = {
                        loadExceptions(
                            settings, scope, errorMsg, loading,
                            page, loadingMore, context,
                            selectedStatus, selectedType,
                            exceptions, totalCount, hasMore,
                            isRefresh = false
                        )
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = CpPanelSoft,
                        contentColor = CpText,
                    ),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("加载更多", fontSize = 14.sp)
                }
            }
        }
    }
}
