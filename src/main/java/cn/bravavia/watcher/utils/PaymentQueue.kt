package cn.bravavia.watcher.utils

import android.content.Context
import cn.bravavia.watcher.api.PaymentUploadRequest
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.screens.signedParts
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Captured payments waiting for upload, kept in SharedPreferences so they survive a restart. */
object PaymentQueue {
    /**
     * A mutex serialises upload passes from captures and the retry loop, so no two passes send the
     * same queued payment together.
     */
    private val uploadLock = Mutex()

    private fun prefs(context: Context) = context.getSharedPreferences("payment_queue", Context.MODE_PRIVATE)

    /**
     * enqueue, remove and pending share this monitor, so their read-modify-write steps never
     * interleave and lose an entry.
     */
    @Synchronized
    fun pending(context: Context): List<PaymentUploadRequest> =
        RetrofitClient.gson.fromJson(prefs(context).getString("items", "[]"), Array<PaymentUploadRequest>::class.java).toList()

    @Synchronized
    fun enqueue(context: Context, payment: PaymentUploadRequest) = save(context, pending(context) + payment)

    @Synchronized
    fun remove(context: Context, id: String) = save(context, pending(context).filter { it.id != id })

    private fun save(context: Context, items: List<PaymentUploadRequest>) =
        prefs(context).edit().putString("items", RetrofitClient.gson.toJson(items)).apply()

    /** Uploads every queued payment, signed, one pass at a time; an accepted one leaves the queue. True when the queue is empty afterwards. */
    suspend fun uploadPending(context: Context): Boolean = uploadLock.withLock {
        val settings = SettingsManager(context)
        // The loop runs over a snapshot; payments enqueued during the pass wait for the next pass.
        for (payment in pending(context)) {
            try {
                // Each payment gets its own fresh timestamp and signature.
                val (code, timestamp, sign) = signedParts(settings)
                val response = RetrofitClient.getService(context).uploadPayment(code, timestamp, sign, payment)
                if (response.isSuccessful) {
                    remove(context, payment.id)
                    LogTracker.log("到账 ¥${payment.amount} 已上传云端。")
                } else {
                    LogTracker.log("到账 ¥${payment.amount} 上传失败：${ApiErrorHelper.formatApiError(response, "云端拒绝")}，稍后重试。")
                }
            } catch (e: Exception) {
                LogTracker.log("到账 ¥${payment.amount} 上传异常：${e.message}，稍后重试。")
            }
        }
        // False when any upload failed, or when something was enqueued during the pass.
        return pending(context).isEmpty()
    }
}
