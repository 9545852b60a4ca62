/*
 * Records a failed order load by setting the error text and clearing both loading flags.
 */
package cn.bravavia.watcher.screens

import androidx.compose.runtime.MutableState

fun showLoadFailure(
    e: Exception,
    errorMsg: MutableState<String>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>
) {
    // A null exception message is printed as the word null.
    errorMsg.value = "网络请求失败: ${e.message}"
    loading.value = false
    loadingMore.value = false
}
