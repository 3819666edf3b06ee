/*
 * Seeds a track and two labels rows, opens the track's map and checks the labels panel against
 * both the database and the commands sent to the page. The database is polled after each UI step,
 * because the edits and deletes land there asynchronously. The WebView commands are read from
 * RecordingWebView, which keeps every evaluated script.
 */
package cn.galvadex.aviewer.view

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class TravelLabelPanelTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Blocking read of the current rows, used inside waitFor so each poll sees the database as it
     * stands.
     */
    private fun labels(track: java.util.UUID) = runBlocking { db.travelLabelDao().getEntities(track) }

    /**
     * The labels a recording left on a track: the map gets them, and the map menu's 标绘 lists them;
     * a tap edits one through the mark panel; a long press selects, 全选 selects all, 删除 deletes
     * the rows and tells the map.
     */
    @Test fun theLabelsPanelListsEditsAndDeletesTheTracksLabels() {
        grantLocation()
        rule.startApp().use { scenario ->
            val t0 = 1_700_000_000_000
            // One 1000 m flat leg gives 51 points 10 s apart (t0 to t0 + 500 s), so labels at +60
            // s and +120 s fall within the track; 30.001 is about 111 m north of the start.
            val track = seedTrack("标绘测试", listOf(course(120.0, 30.0, 100.0, t0, 1000 to 0.0)))
            val eat = TravelLabelEntity(trackId = track.uuid, labelTime = t0 + 60_000, lat = 30.001, lng = 120.0, content = "吃饭", pinType = 4)
            val rest = TravelLabelEntity(trackId = track.uuid, labelTime = t0 + 120_000, lat = 30.002, lng = 120.0, content = "休息", pinType = 5)
            // Inserted before the track is opened, so the panel and the map both find them.
            runBlocking { db.travelLabelDao().insertAll(listOf(eat, rest)) }
            val webView = rule.openTrack(scenario, "标绘测试")
            rule.mapMenu("标绘")
            rule.waitForText("休息")
            // the page reports loaded once the labels are in: they go to the map
            webView.console("js loaded.")
            webView.console("map loaded.")
            rule.waitFor { webView.commands("trackLabels").isNotEmpty() }
            // Checked as a set of ids from the latest trackLabels command, so the order the labels
            // are sent in does not matter.
            assertEquals(setOf(eat.uuid.toString(), rest.uuid.toString()),
                webView.commands("trackLabels").last().asJsonObject["labels"].asJsonArray.map { it.asJsonObject["id"].asString }.toSet())

            rule.onNodeWithText("吃饭").performClick()
            // The 金额 field shows that the mark panel opened.
            rule.waitForText("金额")
            // Only the field still holding 吃饭 is matched, so the new text goes to the label's
            // content.
            rule.onNode(hasSetTextAction() and hasText("吃饭")).performTextReplacement("午饭")
            rule.onNodeWithContentDescription("Confirm").performClick()
            rule.waitFor { labels(track.uuid).map { it.content }.toSet() == setOf("午饭", "休息") }
            rule.waitForText("午饭")

            rule.onNodeWithText("午饭").performTouchInput { longClick() }
            rule.waitForText("已选择 1 项")
            rule.onNodeWithContentDescription("全选").performClick()
            rule.waitForText("已选择 2 项")
            // Deleting removes both rows and sends one deleteLabel per label, compared below by
            // id.
            rule.onNodeWithContentDescription("删除").performClick()
            rule.waitFor { labels(track.uuid).isEmpty() }
            assertEquals(setOf(eat.uuid.toString(), rest.uuid.toString()),
                webView.commands("deleteLabel").map { it.asJsonObject["id"].asString }.toSet())
            rule.waitForText("在此次行程中还没有标记哦~")
        }
    }
}
