/*
 * Records a failed load by setting an error message and clearing both loading flags.
 */
package cn.bravavia.watcher.screens

import androidx.compose.runtime.MutableState

fun applyLoadError(
    e: Exception,
    errorMsg: MutableState<String>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>
) {
    // A null exception message appears as the text "null" in this template.
    errorMsg.value = "网络连接失败: ${e.message}"
    loading.value = false
    loadingMore.value = false
}
