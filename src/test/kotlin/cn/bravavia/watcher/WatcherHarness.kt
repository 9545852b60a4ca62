package cn.bravavia.watcher

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.bravavia.watcher.stubs.PlatformStub
import cn.bravavia.watcher.utils.LogTracker
import cn.bravavia.watcher.utils.SettingsManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Starts the stub platform for each test and MainActivity when asked; a test is then a few lines. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
abstract class WatcherHarness {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Set anew in startStub, so each test gets fresh stub state and a new port.
     */
    lateinit var stub: PlatformStub
    val context: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Builds a new SettingsManager on each access, and every write goes through the app context.
     */
    val settings get() = SettingsManager(context)

    private var applyOnMain: ObserverHandle? = null

    @Before
    fun startStub() {
        // Compose's own apply loop runs on a dispatcher created once per JVM, which Robolectric's
        // looper reset between tests can leave stalled: state written outside composition is then
        // never applied. Each write here schedules the apply on the current main looper instead.
        applyOnMain = Snapshot.registerGlobalWriteObserver { Handler(Looper.getMainLooper()).post { Snapshot.sendApplyNotifications() } }
        stub = PlatformStub().start()
        // Clears the shared log list so no entries from an earlier test remain.
        LogTracker.logs.clear()
        // The stub binds a random port each test, so the server URL has to be set again every
        // time.
        settings.serverUrl = stub.baseUrl
    }

    @After
    fun stopStub() {
        // Without dispose, each test would add another global observer, and all of them would keep
        // posting to later tests' loopers.
        applyOnMain?.dispose()
        stub.stop()
    }

    /** Pairs as the 绑定设备 button does, without the screen. */
    fun pair(codes: String = "dev_demo01") = runBlocking {
        val result = ApiClient.register(stub.baseUrl, codes, "test-android-id")
        // Throws if the register response has no device token, which fails the test at pairing.
        settings.apply { deviceCode = codes; deviceSecret = result.deviceToken!!; setBound(true) }
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Waits until a node holding this text is shown (IO calls post back to Main). */
    fun waitFor(text: String, substring: Boolean = true): SemanticsNodeInteraction {
        // rule.waitUntil throws after 10 seconds, so a missing text fails the test instead of
        // hanging it.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return rule.onAllNodesWithText(text, substring)[0]
    }

    /** Replaces the text of the field labelled so. */
    fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)

    /** Waits for a condition of the app's background work, outside the screen. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // check throws once 10 seconds pass. Idling the main looper lets results posted from IO
        // run between polls.
        while (!condition()) check(System.currentTimeMillis() < end).also { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Scrolling is best effort, because a node outside a scrollable container throws on
     * performScrollTo.
     */
    fun click(text: String) = waitFor(text, substring = false).also { runCatching { it.performScrollTo() } }.performClick()

    /**
     * Matches substrings, so the text counts as gone only when no node contains it.
     */
    fun waitGone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text, true).fetchSemanticsNodes().isEmpty() }

    /** Opens the mobile console of a paired phone and one of its tabs. */
    fun openConsole(tab: String? = null): ActivityScenario<MainActivity> {
        pair()
        val scenario = launch()
        click("打开移动控制台")
        // 今日订单 shows that the console has loaded before a tab is clicked.
        waitFor("今日订单")
        if (tab != null) click(tab)
        return scenario
    }
}
