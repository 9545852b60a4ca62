package cn.bravavia.watcher

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import cn.bravavia.watcher.service.ForegroundKeepAliveService
import cn.bravavia.watcher.service.PaymentNotificationListener
import cn.bravavia.watcher.utils.LogTracker
import cn.bravavia.watcher.utils.PaymentCapture
import cn.bravavia.watcher.utils.PaymentQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CaptureTest : WatcherHarness() {
    private fun post(pkg: String, title: String, text: String) {
        val notification = Notification.Builder(context, "c").setContentTitle(title).setContentText(text)
            .setSmallIcon(android.R.drawable.stat_notify_chat).build()
        // A fresh listener gets a StatusBarNotification built the way the system would post it.
        // Capture runs on the listener's IO scope, so callers poll with until.
        Robolectric.buildService(PaymentNotificationListener::class.java).create().get()
            .onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0L))
    }

    @Test
    fun wechatNotificationPaysOrder() {
        pair()
        post(PaymentCapture.WECHAT_PACKAGE, "微信支付", "微信支付收款14.00元")
        // The stub settles order o105 once the 14-yuan upload arrives.
        until { stub.orderStatus("o105") == "paid" }
        // The amount is a Double, so "14.00" is logged as "14.0".
        until { LogTracker.logs.any { "到账 ¥14.0 已上传云端" in it } }
        assertEquals(0, PaymentQueue.pending(context).size)
    }

    @Test
    fun paymentsCapturedTogetherAreUploadedOnce() {
        pair()
        // Two captures run at once on IO threads, so both call uploadPending concurrently.
        runBlocking(Dispatchers.IO) {
            listOf("你已成功收款11.00元", "你已成功收款13.00元")
                .map { async { PaymentCapture.capture(context, PaymentCapture.ALIPAY_PACKAGE, "支付宝", it) } }.awaitAll()
        }
        until { PaymentQueue.pending(context).isEmpty() }
        // Idling the main looper lands the posted log lines before they are counted.
        shadowOf(Looper.getMainLooper()).idle()
        // Each amount must be logged as uploaded exactly once, even though two passes ran.
        assertEquals(listOf(1, 1), listOf("11.0", "13.0").map { amount -> LogTracker.logs.count { "到账 ¥$amount 已上传云端" in it } })
    }

    @Test
    fun failedUploadIsRetriedByKeepAliveService() {
        pair()
        // Port 1 refuses connections, so the upload fails and the payment stays queued.
        settings.serverUrl = "http://127.0.0.1:1/"
        // capture returns false because the queue still holds the payment.
        assertFalse(runBlocking { PaymentCapture.capture(context, PaymentCapture.ALIPAY_PACKAGE, "支付宝", "你已成功收款11.00元")!! })
        assertEquals(1, PaymentQueue.pending(context).size)
        settings.serverUrl = stub.baseUrl
        // The retry loop uploads at once on start, before its first 30-second wait.
        Robolectric.buildService(ForegroundKeepAliveService::class.java).create().startCommand(0, 1)
        until { PaymentQueue.pending(context).isEmpty() }
        assertEquals("paid", stub.orderStatus("o102"))
    }

    @Test
    fun parsingIgnoresOtherNotifications() {
        // Payment wording from a package other than WeChat or Alipay is ignored.
        assertNull(PaymentCapture.parse("com.example.chat", "微信支付", "微信支付收款1.00元", 0))
        // A chat message without 收款 or 到账 is ignored.
        assertNull(PaymentCapture.parse(PaymentCapture.WECHAT_PACKAGE, "张三", "晚上一起吃饭", 0))
        // A zero amount is rejected.
        assertNull(PaymentCapture.parse(PaymentCapture.WECHAT_PACKAGE, "微信支付", "收款0元", 0))
        // The full-width ￥ with two decimals parses to 12.5.
        assertEquals(12.5, PaymentCapture.parse(PaymentCapture.ALIPAY_PACKAGE, "支付宝", "成功收款￥12.50", 0)!!.amount, 0.0)
    }

    @Test
    fun sandboxReportsUploadResult() {
        pair()
        launch()
        type("模拟金额", "16")
        click("模拟微信到账")
        waitFor("模拟微信到账成功")
        assertEquals("paid", stub.orderStatus("o107"))
        // With the address unreachable, the second simulated payment fails and stays queued.
        settings.serverUrl = "http://127.0.0.1:1/"
        click("模拟微信到账")
        waitFor("上传云端失败")
        assertEquals(1, PaymentQueue.pending(context).size)
    }

    @Test
    fun permissionsShowStateAndOpenSettings() {
        // Marks the listener as enabled, the way the system settings would.
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners",
            ComponentName(context, PaymentNotificationListener::class.java).flattenToString())
        shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(context.packageName, true)
        launch()
        waitFor("通知使用权已开启")
        waitFor("已忽略电池优化")
        click("打开通知使用权设置")
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(context).nextStartedActivity.action)
        click("忽略电池优化")
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.action)
        // The battery request must carry this app's package URI.
        assertEquals("package:cn.bravavia.watcher", intent.dataString)
    }
}
