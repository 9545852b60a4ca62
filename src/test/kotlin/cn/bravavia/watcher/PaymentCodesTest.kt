package cn.bravavia.watcher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.test.core.app.ActivityScenario
import cn.bravavia.watcher.stubs.PlatformStub
import java.io.File
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PaymentCodesTest : WatcherHarness() {
    /** Picks an image file through the GetContent launcher, as the system picker would answer. */
    private fun uploadImage(scenario: ActivityScenario<MainActivity>) {
        click("选择收款码图片")
        // The picked file holds the stub's PNG bytes, written to the cache directory.
        val file = File(context.cacheDir, "qr.png").apply { writeBytes(Base64.decode(PlatformStub.QR_PNG.substringAfter(","), 0)) }
        scenario.onActivity {
            val shadow = shadowOf(it)
            // Answers the pending GetContent request with the file's URI, as the picker would.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        waitFor("收款码图片上传成功")
    }

    @Test
    fun uploadsCreatesAndDisablesCode() {
        uploadImage(openConsole("收款码"))
        type("金额", "20")
        click("创建")
        waitFor("收款码通道创建成功")
        waitFor("微信 · 固定 ¥20.0 · dev_demo01 · 启用中")
        click("停用")
        waitFor("收款码通道状态已更新")
        waitFor("已停用")
    }

    @Test
    fun createChecksStopIt() {
        val scenario = openConsole("收款码")
        // Creating without an uploaded image is refused before the amount is checked.
        click("创建")
        waitFor("请先选择并上传收款码图片")
        uploadImage(scenario)
        type("金额", "0")
        click("创建")
        waitFor("固定金额模式金额必须大于 0")
        type("金额", "20")
        // An Alipay link is refused as the content of a WeChat code.
        type("二维码内容", "https://qr.alipay.com/abc")
        click("创建")
        waitFor("微信收款码内容必须是微信收款链接")
    }
}
