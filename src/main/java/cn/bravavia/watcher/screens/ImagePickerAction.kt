/*
 * Launches the supplied picker for any image MIME type. The chosen Uri, or null, reaches the
 * launcher's own callback.
 */
package cn.bravavia.watcher.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class ImagePickerAction(
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        imagePicker.launch("image/*")
    }
}
