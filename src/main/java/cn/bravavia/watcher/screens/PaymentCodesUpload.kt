/*
 * Reads the image at the given URI, encodes it as Base64 and uploads it through the Retrofit
 * service with the code, timestamp and signature from signedParts. The response, or any exception
 * thrown on the way, is then passed to the result or failure handler. Both handlers clear the
 * shared uploading flag and report a message.
 */
package cn.bravavia.watcher.screens

import android.content.Context
import android.net.Uri
import android.util.Base64

import androidx.compose.runtime.MutableState

import cn.bravavia.watcher.api.MobilePaymentCodeUploadRequest
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.utils.SettingsManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadPaymentCode(
    context: Context,
    uri: Uri,
    settings: SettingsManager,
    onActionMessage: (String) -> Unit,
    isUploadingImg: MutableState<Boolean>,
    uploadedCodeUrl: MutableState<String>
) {
    try {
        // Falls back to image/png when the resolver reports no MIME type.
        val type = context.contentResolver.getType(uri) ?: "image/png"
        // If no stream can be opened, the bytes are empty, so an empty Base64 string is still
        // uploaded.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: byteArrayOf()
        val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        val (code, timestamp, sign) = signedParts(settings)
        val service = RetrofitClient.getService(context)
        val request = MobilePaymentCodeUploadRequest(contentType = type, base64 = base64)
        val response = service.uploadMobilePaymentCode(code, timestamp, sign, request)

        // Switches to the main thread before the handler writes the Compose state and calls the
        // message callback.
        withContext(Dispatchers.Main) {
            handleUploadResult(response, onActionMessage, isUploadingImg, uploadedCodeUrl)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { handleUploadFailure(onActionMessage, e, isUploadingImg) }
    }
}
