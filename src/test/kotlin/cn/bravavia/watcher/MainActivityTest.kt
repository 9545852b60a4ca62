package cn.bravavia.watcher

import org.junit.Test

class MainActivityTest : WatcherHarness() {
    @Test
    fun startShowsListenerConsole() {
        launch()
        // An exact match, so other text that contains 绑定设备 does not count.
        waitFor("绑定设备", substring = false)
        waitFor("权限状态")
        waitFor("模拟微信到账", substring = false)
    }
}
