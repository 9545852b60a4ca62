// The README's start: runs MainActivity under Robolectric (the Android host here) against the stub
// platform, seeded from -Dseed (default stubs/seed.json), and prints the screen's semantics tree.
package cn.bravavia.watcher.stubs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.bravavia.watcher.MainActivity
import cn.bravavia.watcher.utils.SettingsManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val stub = PlatformStub(System.getProperty("seed", "stubs/seed.json")).start()
        // The pairing field starts on the stub's address, as a user would type it.
        SettingsManager(ApplicationProvider.getApplicationContext()).serverUrl = stub.baseUrl
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
        println("Platform stub: ${stub.baseUrl}")
        println(rule.onRoot(useUnmergedTree = true).printToString())
        stub.stop()
    }
}
