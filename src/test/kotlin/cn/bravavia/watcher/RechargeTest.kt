package cn.bravavia.watcher

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RechargeTest : WatcherHarness() {
    @Test
    fun rechargeCardOpensLinkAndGoesWhenPaid() {
        openConsole("充值")
        click("¥50")
        click("确认创建充值单")
        waitFor("充值单创建成功")
        waitFor("待支付充值单")
        val id = stub.pendingRechargeIds().single()
        // The app opens the cashier page as soon as the recharge is created, before any button is
        // pressed, so the first started activity already carries the stub's pay URL for this id.
        assertEquals("${stub.baseUrl}pay/$id", shadowOf(context).nextStartedActivity.dataString)
        click("打开收银台继续支付")
        assertEquals(Intent.ACTION_VIEW, shadowOf(context).nextStartedActivity.action)
        click("刷新状态")
        // The stub only pays through markRechargePaid, so a refresh before that call must still
        // read pending.
        waitFor("充值单状态: 待支付")
        stub.markRechargePaid(id)
        click("刷新状态")
        waitFor("充值单状态: 已支付")
        waitGone("待支付充值单")
    }

    @Test
    fun subscribeNeedsBalance() {
        openConsole("充值")
        click("开通专业版")
        waitFor("余额不足，请先充值")
        stub.addBalance(100.0)
        click("开通专业版")
        waitFor("开通 专业版 成功")
        waitFor("专业版", substring = false)
    }

    @Test
    fun billingHistoryPagesAndFilters() {
        openConsole("充值")
        click("查看账单明细")
        // Pages hold 20 records, so 21 leaves one for page two, and 账单1 is expected to be that
        // one.
        waitFor("共 21 条")
        waitGone("账单1 ·")
        click("加载更多")
        waitFor("账单1 ·")
        click("手续费")
        waitFor("共 7 条")
        // Two nodes read 返回 here, and only index 1 leads back to 余额与套餐.
        rule.onAllNodesWithText("返回")[1].performClick()
        waitFor("余额与套餐")
    }

    @Test
    fun invalidAmountsAreRefused() {
        openConsole("充值")
        for (amount in listOf("", "abc", "0", "-5")) {
            type("充值金额", amount)
            click("确认创建充值单")
            waitFor("请输入有效充值金额")
        }
        // The app must refuse every one of these amounts itself, so no recharge ever reaches the
        // stub.
        assertTrue(stub.pendingRechargeIds().isEmpty())
    }
}
