/*
 * Robolectric tests of the first-start consent flow against a stub app server. Agreeing reports
 * the device, and a stay in the background of more than 30 seconds reports it again. Disagreeing
 * finishes the activity and reports nothing, and the EULA and privacy links open pages that lead
 * back. JUnit builds a new instance for each test, so each test gets its own AppServer, and
 * SysConfig.appServerUrl points at it for the whole test. stopServer closes that server and
 * restores the saved address afterwards. The assertions read the stub's devices list, which
 * records each report the app sends.
 */
package cn.galvadex.aviewer.server

import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.text.LinkAnnotation
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.resetAppState
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.robolectric.annotation.Config
import java.time.Duration
import stubs.appserver.AppServer

@RunWith(RobolectricTestRunner::class)
class AgreeTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Read before the next field overwrites it, so stopServer can put back the address other tests
     * expect.
     */
    private val defaultUrl = SysConfig.appServerUrl
    /**
     * Property initialisers run in declaration order; if this line came first, defaultUrl would
     * save the stub's own address.
     */
    private val server = AppServer().also { SysConfig.appServerUrl = it.url }

    @After fun stopServer() {
        server.close()
        SysConfig.appServerUrl = defaultUrl
    }

    @Test fun agreeRecordsTheDeviceAndOpensTheTrackList() {
        // The empty track list can show before the device report reaches the stub, so the test
        // polls the devices list before reading its first entry.
        rule.startApp().use {
            rule.waitForText("没有轨迹")
            rule.waitFor { server.devices.isNotEmpty() }
            val device = server.devices[0]
            // The expected id is ANDROID_ID or, when that setting is null, the device_uuid entry
            // of device_id_prefs.
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?: context.getSharedPreferences("device_id_prefs", 0).getString("device_uuid", null)
            // The whole report is compared as a map of strings, so a missing or extra field fails
            // the test just as a wrong value does; numbers such as sdk are compared as their text.
            assertEquals(
                mapOf("manufacturer" to Build.MANUFACTURER, "model" to Build.MODEL, "device" to Build.DEVICE,
                    "os" to "Android", "version" to Build.VERSION.RELEASE, "sdk" to "${Build.VERSION.SDK_INT}",
                    "deviceId" to deviceId, "appVersion" to "1.0.0"),
                device.keySet().associateWith { device[it].asString })
        }
    }

    // instrumenting MainActivity puts its System.currentTimeMillis() on the device's (Robolectric's) clock
    @Test @Config(instrumentedPackages = ["cn.galvadex.aviewer.MainActivity"])
    fun deviceIsRecordedAgainAfterMoreThan30sInTheBackground() {
        rule.startApp().use { scenario ->
            rule.waitForText("没有轨迹")
            // the first start is over once the track list has cleared the first-open flag
            val store = File(context.filesDir, "datastore/settings.preferences_pb")
            // The DataStore file is protobuf; reading it as ISO-8859-1 maps every byte to one
            // char, so the ASCII key can be found in it.
            rule.waitFor { store.exists() && "is_first_open" in store.readText(Charsets.ISO_8859_1) }
            // The extra second and idle let any report still pending from the first start arrive
            // before the baseline count is taken.
            Thread.sleep(1000)
            rule.waitForIdle()
            val before = server.devices.size
            // Moving to CREATED stops the activity without destroying it, and idleFor advances the
            // main looper's clock by the given span before the activity resumes.
            fun background(seconds: Long) {
                scenario.moveToState(Lifecycle.State.CREATED)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
                scenario.moveToState(Lifecycle.State.RESUMED)
            }
            // 20 seconds is under the threshold, so after a second for any request to arrive the
            // count must be unchanged.
            background(20)
            Thread.sleep(1000)
            assertEquals(before, server.devices.size)
            // 31 seconds crosses it, and the wait passes only on exactly one more report, e.g. 1
            // becoming 2.
            background(31)
            rule.waitFor { server.devices.size == before + 1 }
        }
    }

    @Test fun disagreeClosesTheApp() {
        resetAppState()
        // The test launches MainActivity itself after resetAppState rather than through startApp,
        // and waits for the disagree button, so the consent prompt is on screen.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForText("不同意并退出")
            rule.onNodeWithText("不同意并退出").performClick()
            rule.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
            // Disagreeing must finish the activity without any device report reaching the stub.
            assertTrue(server.devices.isEmpty())
        }
    }

    @Test fun eulaAndPrivacyPagesOpenAndGoBack() {
        resetAppState()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForText("我已阅读并同意")
            // the EULA page: its title and the EULA link loaded in the page; its back arrow returns
            openLink("eula")
            rule.waitForText("用户协议")
            assertEquals("https://aviewer.example/eula", loadedUrl(scenario))
            rule.onNodeWithContentDescription("返回").performClick()
            // The test waits for the page title to leave the semantics tree, so the next wait for
            // the consent text cannot pass while the page is still up.
            rule.waitFor { rule.onAllNodesWithText("用户协议").fetchSemanticsNodes().isEmpty() }
            rule.waitForText("我已阅读并同意")
            // the privacy page; the system back returns
            openLink("privacy")
            rule.waitForText("隐私政策")
            assertEquals("https://aviewer.example/privacy-policy", loadedUrl(scenario))
            Espresso.pressBack()
            rule.waitFor { rule.onAllNodesWithText("隐私政策").fetchSemanticsNodes().isEmpty() }
            rule.waitForText("我已阅读并同意")
        }
    }

    /**
     * Clicks the first link in the consent text whose Clickable tag equals the given tag; the cast
     * throws if the text also carries a link annotation that is not Clickable.
     */
    private fun openLink(tag: String) =
        rule.onNodeWithText("温馨提示", substring = true)
            .performFirstLinkClick { (it.item as LinkAnnotation.Clickable).tag == tag }

    /**
     * Walks the view tree depth-first from the decor view and returns the last loaded URL of the
     * last WebView it meets, or null when there is none.
     */
    private fun loadedUrl(scenario: ActivityScenario<MainActivity>): String? {
        var url: String? = null
        fun walk(v: View) {
            if (v is WebView) url = shadowOf(v).lastLoadedUrl
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        // onActivity runs the walk on the main thread, where the views may be touched.
        scenario.onActivity { walk(it.window.decorView) }
        return url
    }
}
