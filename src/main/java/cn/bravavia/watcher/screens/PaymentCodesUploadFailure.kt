/*
 * Ends an upload that threw: clears the uploading flag and reports the exception message.
 */
package cn.bravavia.watcher.screens

import androidx.compose.runtime.MutableState

internal fun handleUploadFailure(
    onActionMessage: (String) -> Unit,
    e: Exception,
    isUploadingImg: MutableState<Boolean>
) {
    isUploadingImg.value = false
    onActionMessage("图片处理异常: ${e.message}")
}
