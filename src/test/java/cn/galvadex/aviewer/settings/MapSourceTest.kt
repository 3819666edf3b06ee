/*
 * Drives the app from the track list into the map-data settings, saves a map source together with
 * its key, then checks what was written and what a track's map receives. The stored values are
 * read back through storedSettings, which parses the DataStore file on disk. The map's side is
 * checked through the user agent string of the WebView that opening a track attaches.
 */
package cn.galvadex.aviewer.settings

import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapSourceTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Depth-first search of the view tree for the first WebView. Returns null while none is
     * attached, which is why the caller polls it.
     */
    private fun find(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }

    @Test fun aPickedSourceAndItsKeyAreSavedAndTheMapReadsThem() {
        rule.startApp().use { sc ->
            seedTrack("湖边")
            rule.openSettings()
            rule.onNodeWithText("地图数据").performClick()
            rule.waitForText("Save")
            // onNode fails unless exactly one node has a set-text action, so this only works while
            // the key field is the screen's only text field.
            rule.onNode(hasSetTextAction()).performTextReplacement("amap-key-123")
            rule.onNodeWithText("高德地图").performClick()
            rule.onNodeWithText("Save").performClick()
            rule.waitForText("地图及定位")
            // Saving is asynchronous, so the file is polled. Keys are stored as one JSON object
            // keyed by source name, here {"AMAP":"amap-key-123"}.
            rule.waitFor { storedSettings()["map_source_keys"] == """{"AMAP":"amap-key-123"}""" }
            // Read once the keys have landed, since both values are expected to be saved together.
            assertEquals("AMAP", storedSettings()["map_source"])

            rule.onNodeWithContentDescription("返回").performClick()
            rule.waitForText("湖边")
            rule.onNodeWithText("湖边").performClick()
            var webView: WebView? = null
            // The WebView exists only after the track screen has composed, so the tree is searched
            // again on every poll, on the activity's thread.
            rule.waitFor { sc.onActivity { webView = find(it.window.decorView) }; webView != null }
            // The source arrives as AMAP_vec and the key follows it in a comma-separated prefix.
            // The message argument prints the whole string when the prefix does not match.
            assertTrue(webView!!.settings.userAgentString, webView!!.settings.userAgentString.startsWith("MapSource:AMAP_vec,MapKey:amap-key-123,"))
        }
    }
}
