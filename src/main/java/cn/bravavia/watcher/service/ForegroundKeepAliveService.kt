package cn.bravavia.watcher.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import cn.bravavia.watcher.utils.PaymentQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Keeps the app alive in the foreground while bound, and retries the payment queue while it runs. */
class ForegroundKeepAliveService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var retryJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Creating a channel that already exists leaves it unchanged, so this can run on every
        // start command.
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "到账监听", NotificationManager.IMPORTANCE_LOW))
        // startForeground must follow startForegroundService promptly, or the system stops the
        // app.
        startForeground(1, Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle("Watcher 正在监听到账")
            .setOngoing(true)
            .build())
        // A repeated start command finds the loop still active and does not launch a second one.
        if (retryJob?.isActive != true) {
            retryJob = scope.launch {
                while (isActive) {
                    // uploadPending takes its own lock, so this pass waits for any upload that a
                    // capture has already started.
                    PaymentQueue.uploadPending(applicationContext)
                    delay(RETRY_MILLIS)
                }
            }
        }
        // START_STICKY asks the system to recreate the service after a kill; the intent may then
        // be null, and this method never reads it.
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope ends the retry loop at its next delay.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "watcher_keep_alive"
        private const val RETRY_MILLIS = 30_000L

        fun startService(context: Context) {
            context.startForegroundService(Intent(context, ForegroundKeepAliveService::class.java))
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, ForegroundKeepAliveService::class.java))
        }
    }
}
