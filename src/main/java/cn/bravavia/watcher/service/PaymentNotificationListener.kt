package cn.bravavia.watcher.service

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import cn.bravavia.watcher.utils.LogTracker
import cn.bravavia.watcher.utils.PaymentCapture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Receives the system's notifications and passes WeChat / Alipay payment ones to PaymentCapture. */
class PaymentNotificationListener : NotificationListenerService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onListenerConnected() {
        // The flag is volatile, so other threads see a connect or disconnect without locking.
        connected = true
        LogTracker.log("通知监听服务已连接。")
    }

    override fun onListenerDisconnected() {
        connected = false
        LogTracker.log("通知监听服务已断开。")
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val extras = sbn.notification.extras
        // A missing title or text becomes "", so parse always gets two strings to join.
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty()
        // Extras are read before launching. Capture runs on IO because it writes preferences and
        // uploads over the network.
        scope.launch { PaymentCapture.capture(applicationContext, sbn.packageName, title, text) }
    }

    override fun onDestroy() {
        // Captures still running are cancelled; any payment already enqueued stays in preferences
        // for the retry loop.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /** Whether the system has connected this listener. */
        @Volatile
        var connected = false
    }
}
