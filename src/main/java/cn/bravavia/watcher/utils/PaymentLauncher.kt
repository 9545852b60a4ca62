package cn.bravavia.watcher.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a payment link in the app or browser that handles it. */
object PaymentLauncher {
    fun openUrl(context: Context, url: String?, onMessage: (String) -> Unit) {
        if (url.isNullOrBlank()) {
            onMessage("支付链接为空，无法打开")
            return
        }
        try {
            // NEW_TASK is required when context is not an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // When no installed app handles the link, the failure is reported through onMessage
            // instead of being thrown.
            onMessage("未找到可打开支付链接的应用")
        }
    }
}
