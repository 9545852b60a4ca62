/*
 * Folds the outcome of a billing-records request into shared Compose state. A successful response
 * replaces or extends the record list and updates the paging fields; a failed response, or a
 * caught exception, sets the error message. Both loading flags are cleared on every path.
 */
package cn.bravavia.watcher.screens

import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.MobileBillingRecord
import cn.bravavia.watcher.api.PaginatedBillingRecordsResponse
import cn.bravavia.watcher.utils.ApiErrorHelper
import retrofit2.Response

internal fun applyBillingResponse(
    response: Response<PaginatedBillingRecordsResponse>,
    isRefresh: Boolean,
    onRefresh: () -> Unit,
    billingRecords: MutableState<List<MobileBillingRecord>>,
    totalCount: MutableState<Int>,
    page: MutableState<Int>,
    hasMore: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
) {
    // A success status with a null body counts as a failure, so list, count, page and hasMore keep
    // their old values.
    if (response.isSuccessful && response.body() != null) {
        val body = response.body()!!
        if (isRefresh) {
            billingRecords.value = body.billingRecords
        } else {
            // Appending keeps earlier pages, so 20 shown plus 20 returned gives 40, with no
            // de-duplication.
            billingRecords.value = billingRecords.value + body.billingRecords
        }
        totalCount.value = body.total
        page.value = body.page
        hasMore.value = body.hasMore
        if (isRefresh) onRefresh()
    } else {
        errorMsg.value = ApiErrorHelper.formatApiError(response, "加载失败")
    }
    loading.value = false
    loadingMore.value = false
}

internal fun showNetworkError(
    e: Exception,
    errorMsg: MutableState<String>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
) {
    errorMsg.value = "网络连接失败: ${e.message}"
    loading.value = false
    loadingMore.value = false
}
