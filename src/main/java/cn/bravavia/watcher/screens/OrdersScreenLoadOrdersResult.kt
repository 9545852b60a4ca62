/*
 * Applies an order-list HTTP response to the shared screen state, replacing or extending the list
 * and clearing both loading flags.
 */
package cn.bravavia.watcher.screens

import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobileOrder
import cn.bravavia.watcher.api.PaginatedOrdersResponse
import cn.bravavia.watcher.utils.ApiErrorHelper
import retrofit2.Response

internal fun applyOrdersResponse(
    response: Response<PaginatedOrdersResponse>,
    isRefresh: Boolean,
    orders: MutableState<List<MobileOrder>>,
    totalCount: MutableState<Int>,
    page: MutableState<Int>,
    hasMore: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>
) {
    val body = response.body()
    // A successful status with a null body counts as a failure: it only sets errorMsg and leaves
    // the list and paging state unchanged.
    if (response.isSuccessful && body != null) {
        if (isRefresh) {
            orders.value = body.orders
        } else {
            // Load-more appends, so 20 held plus 20 received gives 40, and duplicates are not
            // filtered.
            orders.value = orders.value + body.orders
        }
        totalCount.value = body.total
        page.value = body.page
        hasMore.value = body.hasMore
    } else {
        errorMsg.value = ApiErrorHelper.formatApiError(response, "加载失败")
    }
    loading.value = false
    loadingMore.value = false
}
