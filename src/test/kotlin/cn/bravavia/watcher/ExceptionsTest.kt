package cn.bravavia.watcher

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import cn.bravavia.watcher.utils.PaymentCapture
import kotlinx.coroutines.runBlocking
import org.junit.Test

class ExceptionsTest : WatcherHarness() {
    @Test
    fun unmatchedPaymentIsListedPagedAndFiltered() {
        openConsole()
        // 999 matches no order, so the capture adds one unmatched record to the 20 already seeded.
        runBlocking { PaymentCapture.capture(context, PaymentCapture.WECHAT_PACKAGE, "微信支付", "微信支付收款999.00元") }
        waitFor("查看异常记录").performClick()
        waitFor("共 21 条")
        waitFor("未匹配到账 · ¥999.0")
        click("加载更多")
        waitFor("seed  2026-11-01")
        click("重复到账")
        waitFor("共 5 条")
        // Index 1 is the inner screen's back button, not the console's own.
        rule.onAllNodesWithText("返回")[1].performClick()
        waitFor("今日订单")
    }

    @Test
    fun refusedLoadShowsErrorAndRetryRecovers() {
        openConsole()
        val secret = settings.deviceSecret
        settings.deviceSecret = "wrong"
        waitFor("查看异常记录").performClick()
        waitFor("签名校验失败")
        settings.deviceSecret = secret
        click("重试")
        // No capture happens here, so only the 20 seeded records are listed.
        waitFor("共 20 条")
    }
}
