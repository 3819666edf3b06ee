/*
 * Checks that the settings screen stores its switches and theme mode, and that these hold for a
 * new MainActivity launch. It also checks that the theme is applied: dark follows the picked mode,
 * and in system mode it follows the device's night qualifier after a recreate. The second test
 * checks that three permission entries each open the app's details page in system settings.
 */
package cn.galvadex.aviewer.settings

import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppSettingsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Each switch title is both scrolled to and clicked, so it is kept once as a field.
     */
    private val ignoreNearby = "忽略距起止点1公里内的定位"
    private val mediaLocal = "将导入行程的媒体文件保存在应用本地"
    private val skipEmpty = "在日历中跳过空月份"

    @Test fun settingsAreSavedSurviveARestartAndTheThemeModeIsApplied() {
        rule.startApp().use { sc ->
            rule.openSettings()
            assertFalse(sc.dark()) // 跟随系统, on a device in light mode
            rule.scrollTo("主题模式")
            rule.pickTheme("跟随系统", "深色模式")
            rule.waitFor { sc.dark() }
            // Each switch starts opposite to the state asserted below, so one click sets two of
            // them on and the skip-empty-months switch off.
            listOf(ignoreNearby, mediaLocal, skipEmpty).forEach { rule.scrollTo(it); rule.switchFor(it).performClick() }
            // The last toggled key is awaited before the scenario closes; the map below then
            // checks all four.
            rule.waitFor { storedSettings()["skip_empty_month"] == false }
        }
        // Read after the first launch has closed, so the values come from storage and not from the
        // screen.
        assertEquals(
            mapOf("theme_mode" to "DARK", "ignore_nearby_points" to true, "is_save_media_to_local" to true, "skip_empty_month" to false),
            storedSettings().filterKeys { it in setOf("theme_mode", "ignore_nearby_points", "is_save_media_to_local", "skip_empty_month") }
        )
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            rule.waitForText("没有轨迹")
            assertTrue(sc.dark()) // MainActivity applies the saved mode from the start
            rule.openSettings()
            rule.scrollTo(ignoreNearby); rule.switchFor(ignoreNearby).assertIsOn()
            // One scroll brings both the media switch and the skip switch into view.
            rule.scrollTo(skipEmpty); rule.switchFor(mediaLocal).assertIsOn(); rule.switchFor(skipEmpty).assertIsOff()
            rule.scrollTo("主题模式")
            rule.pickTheme("深色模式", "浅色模式")
            rule.waitFor { !sc.dark() }
            // SYSTEM on a light device must stay light; only the qualifier change below turns it
            // dark.
            rule.pickTheme("浅色模式", "跟随系统")
            rule.waitFor { storedSettings()["theme_mode"] == "SYSTEM" }
            assertFalse(sc.dark())
            // +night adds the night qualifier, and recreate lets the activity pick up the new
            // configuration.
            RuntimeEnvironment.setQualifiers("+night") // the device switches to dark mode
            sc.recreate()
            rule.waitFor { sc.dark() }
        }
    }

    @Test fun permissionAndAppSettingsEntriesOpenTheAppsSystemSettings() {
        rule.startApp().use {
            rule.openSettings()
            // All three entries must lead to the same intent, the app's details page addressed by
            // its package URI.
            listOf("开启位置信息", "低耗电应用保活", "允许访问媒体、文件").forEach { title ->
                rule.scrollTo(title)
                rule.onNodeWithText(title).performClick()
                val intent = nextStarted()!!
                // The title is the assertion message, so a failure names the entry.
                assertEquals(title, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
                assertEquals(Uri.parse("package:cn.galvadex.aviewer"), intent.data)
            }
        }
    }
}
