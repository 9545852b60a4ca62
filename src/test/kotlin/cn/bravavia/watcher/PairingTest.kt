package cn.bravavia.watcher

import cn.bravavia.watcher.service.ForegroundKeepAliveService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PairingTest : WatcherHarness() {
    @Test
    fun pairsWithTypedCode() {
        launch()
        // Comma-separated codes are stored as typed.
        type("设备码", "dev_demo01, dev_demo02")
        click("绑定设备")
        waitFor("绑定成功")
        assertTrue(settings.isBound)
        assertTrue(settings.deviceSecret.isNotBlank())
        assertEquals("dev_demo01, dev_demo02", settings.deviceCode)
        assertEquals(ForegroundKeepAliveService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
    }

    @Test
    fun unbindsSigned() {
        pair()
        launch()
        waitFor("dev_demo01")
        click("解绑后退出")
        waitFor("设备已在云端解除绑定")
        assertFalse(settings.isBound)
        assertEquals("", settings.deviceSecret)
        assertEquals(ForegroundKeepAliveService::class.java.name, shadowOf(context).nextStoppedService.component!!.className)
    }

    @Test
    fun failuresKeepOrDropBinding() {
        launch().use {
            click("绑定设备")
            waitFor("绑定失败：请填写设备码")
            type("设备码", "dev_unknown")
            click("绑定设备")
            waitFor("绑定失败：绑定码不存在：dev_unknown")
            assertFalse(settings.isBound)
        }
        pair()
        // With a wrong secret the server refuses the unbind, and the local binding is kept.
        settings.deviceSecret = "wrong-secret"
        launch().use {
            click("解绑后退出")
            waitFor("签名校验失败")
            assertTrue(settings.isBound)
        }
        // A bound flag with an empty secret shows as unbound when the app starts.
        settings.deviceSecret = ""
        launch().use {
            waitFor("绑定设备", substring = false)
            assertFalse(settings.isBound)
        }
    }
}
