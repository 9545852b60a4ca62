package cn.bravavia.watcher.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.bravavia.watcher.api.ApiService
import cn.bravavia.watcher.api.MobileBillingRecord
import cn.bravavia.watcher.api.MobileException
import cn.bravavia.watcher.api.MobileOrder
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Sets loading (refresh) or loadingMore, then requests page 1 (refresh) or the next page signed on IO, and hands the
 * answer or the failure to the screen's handlers on Main.
 */
private fun <T> loadPage(
    settings: SettingsManager,
    scope: CoroutineScope,
    context: Context,
    errorMsg: MutableState<String>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    page: MutableState<Int>,
    isRefresh: Boolean,
    request: suspend ApiService.(code: String, timestamp: String, sign: String, page: Int) -> Response<T>,
    apply: (Response<T>) -> Unit,
    fail: (Exception) -> Unit,
) {
    // Only the flag for this kind of load is set, so a refresh shows the spinner and a load-more
    // does not.
    if (isRefresh) loading.value = true else loadingMore.value = true
    // Cleared before the launch, so the error row disappears as soon as the request is made.
    errorMsg.value = ""
    // Runs in the caller's scope; with rememberCoroutineScope the request is cancelled when the
    // screen leaves composition.
    scope.launch(Dispatchers.IO) {
        try {
            // A new timestamp and sign are made for every page request.
            val (code, timestamp, sign) = signedParts(settings)
            // page is not changed here. With page.value at 2, a load-more asks for page 3, and
            // apply has to store the new page.
            val response = RetrofitClient.getService(context).request(code, timestamp, sign, if (isRefresh) 1 else page.value + 1)
            // Handlers run on Main, where the screen's state is written.
            withContext(Dispatchers.Main) { apply(response) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { fail(e) }
        }
    }
}

/**
 * The keyword is trimmed before sending, so "  abc " searches for "abc".
 */
internal fun loadOrders(
    settings: SettingsManager, scope: CoroutineScope, errorMsg: MutableState<String>, loading: MutableState<Boolean>,
    page: MutableState<Int>, loadingMore: MutableState<Boolean>, context: Context, selectedStatus: MutableState<String>,
    selectedPayType: MutableState<String>, keyword: MutableState<String>, orders: MutableState<List<MobileOrder>>,
    totalCount: MutableState<Int>, hasMore: MutableState<Boolean>, isRefresh: Boolean,
) = loadPage(settings, scope, context, errorMsg, loading, loadingMore, page, isRefresh,
    { c, t, s, p -> getMobileOrders(c, t, s, p, selectedStatus.value, selectedPayType.value, keyword.value.trim()) },
    { applyOrdersResponse(it, isRefresh, orders, totalCount, page, hasMore, errorMsg, loading, loadingMore) },
    { showLoadFailure(it, errorMsg, loading, loadingMore) })

/**
 * Unlike the other loaders it also takes onRefresh, which is handed on to applyBillingResponse.
 */
internal fun loadBilling(
    settings: SettingsManager, scope: CoroutineScope, errorMsg: MutableState<String>, loading: MutableState<Boolean>,
    page: MutableState<Int>, loadingMore: MutableState<Boolean>, context: Context, selectedType: MutableState<String>,
    onRefresh: () -> Unit, billingRecords: MutableState<List<MobileBillingRecord>>, totalCount: MutableState<Int>,
    hasMore: MutableState<Boolean>, isRefresh: Boolean,
) = loadPage(settings, scope, context, errorMsg, loading, loadingMore, page, isRefresh,
    { c, t, s, p -> getMobileBilling(c, t, s, p, selectedType.value) },
    { applyBillingResponse(it, isRefresh, onRefresh, billingRecords, totalCount, page, hasMore, errorMsg, loading, loadingMore) },
    { showNetworkError(it, errorMsg, loading, loadingMore) })

internal fun loadExceptions(
    settings: SettingsManager, scope: CoroutineScope, errorMsg: MutableState<String>, loading: MutableState<Boolean>,
    page: MutableState<Int>, loadingMore: MutableState<Boolean>, context: Context, selectedStatus: MutableState<String>,
    selectedType: MutableState<String>, exceptions: MutableState<List<MobileException>>, totalCount: MutableState<Int>,
    hasMore: MutableState<Boolean>, isRefresh: Boolean,
) = loadPage(settings, scope, context, errorMsg, loading, loadingMore, page, isRefresh,
    { c, t, s, p -> getMobileExceptions(c, t, s, p, selectedStatus.value, selectedType.value) },
    { applyExceptionsResponse(it, isRefresh, exceptions, totalCount, page, hasMore, errorMsg, loading, loadingMore) },
    { applyLoadError(it, errorMsg, loading, loadingMore) })
