package cn.bravavia.watcher.utils

import android.content.Context
import cn.bravavia.watcher.api.PaymentUploadRequest
import java.util.UUID

/** Reads WeChat and Alipay payment notifications and hands them to the queue and its upload. */
object PaymentCapture {
    const val WECHAT_PACKAGE = "com.tencent.mm"
    const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"
    /**
     * The first pattern takes the number after ¥ or full-width ￥, the second the number before 元,
     * with at most two decimals. For example, "收款14.00元" gives 14.0.
     */
    private val amountPatterns = listOf(Regex("[¥￥]\\s*(\\d+(?:\\.\\d{1,2})?)"), Regex("(\\d+(?:\\.\\d{1,2})?)\\s*元"))

    /** The payment a notification announces, or null for any other notification. */
    fun parse(packageName: String, title: String, text: String, postedAt: Long): PaymentUploadRequest? {
        val payType = when (packageName) {
            WECHAT_PACKAGE -> "wechat"
            ALIPAY_PACKAGE -> "alipay"
            else -> return null
        }
        val content = "$title $text"
        // Title and text are joined, so a keyword in either one counts.
        if (!content.contains("收款") && !content.contains("到账")) return null
        // The patterns are tried in order and the first one that yields a number wins.
        val amount = amountPatterns.firstNotNullOfOrNull { it.find(content)?.groupValues?.get(1)?.toDoubleOrNull() } ?: return null
        // A zero amount, such as "收款0元", is not treated as a payment.
        if (amount <= 0) return null
        // Each capture gets a fresh random id, which remove uses to drop exactly this entry after
        // upload.
        return PaymentUploadRequest(UUID.randomUUID().toString(), amount, payType, title, text, postedAt)
    }

    /** Queues and uploads a payment notification: null when it is not one, else whether the upload went through. */
    suspend fun capture(context: Context, packageName: String, title: String, text: String): Boolean? {
        val payment = parse(packageName, title, text, System.currentTimeMillis()) ?: return null
        // The payment is enqueued before uploading, so a failed or interrupted upload leaves it
        // for the retry loop.
        PaymentQueue.enqueue(context, payment)
        LogTracker.log("捕获${if (payment.payType == "wechat") "微信" else "支付宝"}到账 ¥${payment.amount}，已写入本地队列。")
        return PaymentQueue.uploadPending(context)
    }
}
