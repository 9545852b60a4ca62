package cn.bravavia.watcher

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Test

class OrdersTest : WatcherHarness() {
    @Test
    fun pagesAndFilters() {
        openConsole("订单")
        waitFor("共 21 笔")
        // The first page holds 20 of the 21 orders, and 订单1 appears only after loading more. The
        // trailing spaces keep 订单1 from matching 订单10 to 订单19.
        waitGone("订单1  ")
        click("加载更多")
        waitFor("订单1  ")
        click("支付宝")
        waitFor("共 10 笔")
        waitGone("· 微信 ·")
    }

    @Test
    fun detailAndBack() {
        openConsole("订单")
        waitFor("订单2  ").performClick()
        waitFor("订单详情")
        waitFor("o102")
        rule.onNodeWithContentDescription("返回").performClick()
        waitFor("订单列表")
    }

    @Test
    fun refusedLoadShowsErrorAndKeepsList() {
        openConsole("订单")
        waitFor("共 21 笔")
        settings.deviceSecret = "wrong"
        click("加载更多")
        waitFor("签名校验失败")
        // A refused page load leaves the rows already shown in place.
        waitFor("订单21  ")
    }
}
