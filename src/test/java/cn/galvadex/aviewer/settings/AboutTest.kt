/*
 * Checks the About section of settings. Each link row must start a browser intent for its own
 * address. The version screen must show the versionName set on the shadowed package info before
 * launch, and it must have a site link and a back arrow. assertBrowserOpened takes the next
 * started activity, so it is called right after each click, in order.
 */
package cn.galvadex.aviewer.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AboutTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun assertBrowserOpened(url: String) {
        // The !! fails the test when the click started no activity.
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Both sides are parsed Uri values, so they must match exactly.
        assertEquals(Uri.parse(url), intent.data)
    }

    @Test fun theAboutLinksOpenTheBrowserAndTheVersionScreenShowsTheAppsVersion() {
        // Set before startApp, so the version screen reads it, shown as 当前版本 v3.2.1.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "3.2.1"
        rule.startApp().use {
            rule.openSettings()
            rule.scrollTo("与我们对话")
            mapOf(
                "隐私保护政策" to "https://aviewer.example/privacy-policy",
                "终端用户许可" to "https://aviewer.example/eula",
                "与我们对话" to "https://aviewer.example/feedback",
            ).forEach { (title, url) ->
                rule.onNodeWithText(title).performClick()
                assertBrowserOpened(url)
            }

            rule.onNodeWithText("版本信息").performClick()
            rule.waitForText("当前版本 v3.2.1")
            rule.onNodeWithText("访问官网").performClick()
            assertBrowserOpened("https://product-site.example/?c=ca")
            rule.onNodeWithContentDescription("返回").performClick()
            rule.waitForText("隐私保护政策")
        }
    }
}
