package cn.bravavia.watcher

import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.screens.signedParts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsoleTest : WatcherHarness() {
    @Test
    fun tabsShowTheirScreensAndBackReturns() {
        openConsole()
        waitFor("2 台")
        click("设备")
        waitFor("收银台一号 (dev_demo01)")
        // An exact match, so longer text that merely contains 在线 does not satisfy it.
        waitFor("在线", substring = false)
        click("收款码")
        waitFor("新增收款码")
        click("订单")
        waitFor("订单列表")
        click("充值")
        waitFor("余额与套餐")
        click("文档")
        waitFor("使用说明")
        click("返回")
        waitFor("解绑后退出")
    }

    @Test
    fun refusedLoadShowsErrorAndRetryLoads() {
        pair()
        val secret = settings.deviceSecret
        // A wrong secret makes the server reject the signature; the retry succeeds only after the
        // secret is restored.
        settings.deviceSecret = "wrong"
        launch()
        click("打开移动控制台")
        waitFor("签名校验失败")
        settings.deviceSecret = secret
        click("重试")
        waitFor("2 台")
    }

    @Test
    fun resetSecretIsStoredAndSignsNextCall() {
        openConsole("设备")
        val old = settings.deviceSecret
        click("重置当前设备密钥")
        waitFor("设备密钥已重置")
        assertNotEquals(old, settings.deviceSecret)
        // Signing with the stored secret after the reset shows the new secret was both saved and
        // accepted.
        val (code, timestamp, sign) = signedParts(settings)
        assertTrue(runBlocking { RetrofitClient.getService(context).getMobileConsole(code, timestamp, sign) }.isSuccessful)
    }
}
