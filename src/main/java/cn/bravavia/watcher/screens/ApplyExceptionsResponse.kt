/*
 * Applies one page of a paginated exceptions response to the screen's Compose state. On success, a
 * refresh replaces the list and any other load appends to it. On failure, only errorMsg changes,
 * and both loading flags are cleared either way.
 */
package cn.bravavia.watcher.screens

import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobileException
import cn.bravavia.watcher.api.PaginatedExceptionsResponse
import cn.bravavia.watcher.utils.ApiErrorHelper
import retrofit2.Response

/** 处理分页异常列表响应：刷新时整页替换，否则追加；失败时写入错误信息；最后清除加载状态。 */
internal fun applyExceptionsResponse(
    response: Response<PaginatedExceptionsResponse>,
    isRefresh: Boolean,
    exceptions: MutableState<List<MobileException>>,
    totalCount: MutableState<Int>,
    page: MutableState<Int>,
    hasMore: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
) {
    // The success branch needs both a success status and a non-null body.
    val body = response.body()
    if (response.isSuccessful && body != null) {
        if (isRefresh) {
            exceptions.value = body.exceptions
        } else {
            // Appending keeps earlier pages, so 20 held plus 20 received gives 40. Duplicates are
            // not filtered.
            exceptions.value = exceptions.value + body.exceptions
        }
        totalCount.value = body.total
        page.value = body.page
        hasMore.value = body.hasMore
    } else {
        errorMsg.value = ApiErrorHelper.formatApiError(response, "加载失败")
    }
    // Cleared on both paths, so spinners stop even after an error.
    loading.value = false
    loadingMore.value = false
}
