package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.bravavia.watcher.screens.components.CpBlue
import cn.bravavia.watcher.screens.components.ErrorRetry
import cn.bravavia.watcher.screens.components.PanelCard

/** What one paged list screen holds, as the load and apply functions take it. */
internal class PageState<T> {
    val items = mutableStateOf(listOf<T>())
    val totalCount = mutableStateOf(0)
    /**
     * Starts at 1, the page a refresh requests.
     */
    val page = mutableStateOf(1)
    val hasMore = mutableStateOf(false)
    val errorMsg = mutableStateOf("")
    val loading = mutableStateOf(false)
    val loadingMore = mutableStateOf(false)
}

/**
 * A paged list screen: loads the first page once, then shows the header card, the spinner, the error with its
 * retry (a failed first page is loaded again, a failed further page is asked for again), the rows and, while
 * more pages exist, the footer.
 */
@Composable
internal fun <T> PagedList(
    state: PageState<T>,
    load: (isRefresh: Boolean) -> Unit,
    retryLabel: @Composable RowScope.() -> Unit,
    moreLabel: @Composable RowScope.() -> Unit,
    header: @Composable ColumnScope.() -> Unit,
    rows: LazyListScope.(List<T>) -> Unit,
    footer: LazyListScope.() -> Unit,
) {
    // Keyed on Unit, so the first page loads once each time the list enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { load(true) }
    val list = state.items.value
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item { PanelCard { Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = header) } }
        // Only refreshes set loading; a load-more shows no spinner here.
        if (state.loading.value) item { CircularProgressIndicator(color = CpBlue, modifier = Modifier.padding(12.dp)) }
        if (state.errorMsg.value.isNotEmpty()) {
            item {
                // Decided by the current list alone: if a refresh fails while rows are shown, the
                // retry asks for the next page, not page 1.
                if (list.isEmpty()) ErrorRetry(state.errorMsg.value, { load(true) }, retryLabel)
                else ErrorRetry(state.errorMsg.value, { load(false) }, moreLabel)
            }
        }
        // Rows stay visible under an error.
        rows(list)
        // The footer is also hidden while hasMore is still false, for example before the first
        // page returns.
        if (state.hasMore.value) footer()
    }
}
