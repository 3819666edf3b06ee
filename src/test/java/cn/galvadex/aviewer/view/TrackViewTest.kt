package cn.galvadex.aviewer.view

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class TrackViewTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun row(track: TrackEntity) = runBlocking { db.trackDao().getTrackById(track.uuid)!! }

    /**
     * A track of two segments, opened from the list: the map page gets the labels, each segment and
     * showTrack once it reports loaded; the toolbar's data icon opens the info panel with the
     * smoothed statistics and draws in the start's window; a stat shows itself on the map; the name
     * is edited; the lock locks.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun theTrackViewShowsATrackFromTheList() {
        grantLocation()
        rule.startApp().use { scenario ->
            val t0 = 1_700_000_000_000
            val track = seedTrack("山路测试", listOf(
                course(120.0, 30.0, 100.0, t0, 3000 to 8.0),
                course(120.0, 30.04, 340.0, t0 + 3_600_000, 1000 to 0.0),
            ))
            val webView = rule.openTrack(scenario, "山路测试")
            assertEquals("https://appassets.androidplatform.net/vue/index.html?type=2d&module=view_tracks",
                shadowOf(webView).lastLoadedUrl)

            // the toolbar: back, menu, hide, map types ... and the track's own data icon last
            rule.onAllNodes(hasContentDescription("") and hasClickAction()).onLast().performClick()
            rule.waitForText("最高海拔")
            // smoothed: the row holds no statistics, the panel shows those of the smoothed profile
            rule.waitFor { rule.texts().let { it[it.indexOf("累计爬升") - 1] } != "---" }
            val texts = rule.texts()
            assertEquals("340.0", texts[texts.indexOf("最高海拔") - 1])
            val climb = texts[texts.indexOf("累计爬升") - 1].toInt()
            assertTrue("$climb", climb in 200..240)
            // the sheet, its distance/altitude chart included, draws in the 320x470 window
            val sheet = ShadowDialog.getLatestDialog().window!!.decorView
            val picture = Bitmap.createBitmap(sheet.width, sheet.height, Bitmap.Config.ARGB_8888)
            sheet.draw(Canvas(picture))
            assertTrue(IntArray(picture.width * picture.height).also { picture.getPixels(it, 0, picture.width, 0, 0, picture.width, picture.height) }.toSet().size > 2)

            webView.console("js loaded.")
            webView.console("map loaded.")
            rule.waitFor { webView.commands("showTrack").isNotEmpty() && webView.commands("trackInfo").size == 2 }
            assertEquals(listOf(151, 51), webView.commands("trackInfo").map { it.asJsonObject["points"].asJsonArray.size() })
            assertEquals("""{"showDashNoGPS":true,"hotType":0}""", webView.commands("showTrack").single().toString())
            assertEquals(1, webView.commands("trackLabels").size)

            rule.onNodeWithText("最高海拔").performClick()
            rule.waitFor { webView.commands("showTrack").size == 2 }
            assertEquals("""{"showDashNoGPS":false,"hotType":3}""", webView.commands("showTrack").last().toString())

            rule.onAllNodesWithText("山路测试").onLast().performClick()
            rule.waitForText("行程标识")
            rule.onNode(hasSetTextAction()).performTextReplacement("河谷")
            rule.onNodeWithContentDescription("Confirm").performClick()
            rule.waitFor { row(track).trackName == "河谷" }
            rule.waitForText("河谷")

            rule.onNodeWithContentDescription("锁定").performClick()
            rule.waitFor { row(track).locked && rule.onAllNodesWithContentDescription("解锁").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithContentDescription("解锁").performClick()
            rule.waitFor { !row(track).locked }
        }
    }

    /** The map's menu opens the media, the travel log and the poster panels, and follows the track. */
    @Test fun theMenuOpensMediaLogPosterAndFollow() {
        grantLocation()
        rule.startApp().use { scenario ->
            seedTrack("山路测试", listOf(course(120.0, 30.0, 100.0, 1_700_000_000_000, 3000 to 8.0)))
            rule.openTrack(scenario, "山路测试")
            rule.mapMenu("照片和视频")
            rule.waitFor { "[添加媒体]" in rule.texts() }
            rule.onNode(hasContentDescription("关闭") and hasClickAction()).performClick()
            rule.mapMenu("行程日志")
            rule.waitForText("历时", substring = true)
            // the log panel's close button sits before its menu button, after the map's
            rule.onAllNodes(hasContentDescription("") and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 2] }.performClick()
            rule.waitFor { rule.onAllNodesWithText("历时", substring = true).fetchSemanticsNodes().isEmpty() }
            rule.mapMenu("制作海报")
            rule.waitFor(30_000) { "[导出图片]" in rule.texts() }
            rule.onNode(hasContentDescription("关闭") and hasClickAction()).performClick()
            rule.mapMenu("跟随轨迹")
            rule.waitForText("徒步")
            rule.onNodeWithText("徒步").performClick()
            rule.waitFor { var url: String? = null; scenario.onActivity { url = it.findWebView()?.let { w -> shadowOf(w).lastLoadedUrl } }; url?.endsWith("module=add_track") == true }
        }
    }
}
