/*
 * Drives the app under Robolectric through marking a point while recording and following a track,
 * using the helpers in Recording.kt. startRecording opens the recording screen and runs its
 * service, walk feeds GPS fixes, and sent reads back the map scripts that RecordingWebView kept.
 * processDeath runs before and after each test, so kept scripts, the service and GPX state start
 * empty. Results are checked in database rows, .itp files and the JSON the app sent to the map
 * page.
 */
package cn.galvadex.aviewer.record

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.tracks.TrackFiles
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import com.google.gson.Gson
import java.io.File
import java.time.LocalDateTime
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Marks while recording, and following a track: one from the app's list, one from a file. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [RecordingWebView::class])
class RecordMarkFollowTest {
    /**
     * An empty rule launches no activity; each test opens the app through startApp and closes the
     * scenario with use.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /** Other tests in this JVM start as a fresh process too. */
    @After fun noRecordingLeft() = processDeath()

    @Before fun freshDevice() {
        processDeath()
        shadowOf(app).grantPermissions(*LOCATION_PERMISSIONS)
    }

    /** The points of the last [case] command: [[lon, lat, ...], ...]. */
    private fun lastPoints(case: String): List<List<Any>> {
        // Strips the appWebCommunicate( wrapper to leave a JSON object; last() throws if no
        // command of that case was sent.
        val js = sent(case).last()
        @Suppress("UNCHECKED_CAST")
        val data = Gson().fromJson(js.removePrefix("appWebCommunicate(").removeSuffix(")"), Map::class.java)["data"]
        @Suppress("UNCHECKED_CAST")
        return data as List<List<Any>>
    }

    @Test fun aMarkLabelsTheCurrentPointWithItsTextAndExpense() {
        rule.startApp().use { scenario ->
            rule.startRecording(scenario)
            val id = rule.recordingRow().uuid
            rule.walk(12)
            rule.tapBottomButton(2)
            rule.waitForText("标记")
            // the panel fills in its new label on its first frame
            rule.mainClock.advanceTimeByFrame()
            rule.waitForIdle()
            // the fifth pin is 吃饭 (a meal)
            val cell = with(rule.density) { 35.dp.toPx() }
            // The pins are the clickable nodes 35 dp tall, in tree order; index 4 here is also the
            // pinType asserted below.
            val pins = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { abs(it.boundsInRoot.height - cell) < 1f }
            rule.onNode(androidx.compose.ui.test.SemanticsMatcher("pin") { it.id == pins[4].id }).performClick()
            // typed a key at a time
            "35.5".forEach { rule.onAllNodes(hasSetTextAction() and hasText("金额"))[0].performTextInput("$it") }
            rule.onNodeWithContentDescription("Confirm").performClick()
            // Saving is asynchronous, so the test waits for the row; single() then also checks
            // that exactly one label was stored.
            rule.waitFor { runBlocking { AppDatabase.getDatabase(app).travelLabelDao().getEntities(id) }.isNotEmpty() }
            val label = runBlocking { AppDatabase.getDatabase(app).travelLabelDao().getEntities(id) }.single()
            assertEquals("吃饭", label.content)
            assertEquals(4, label.pinType)
            assertEquals(35.5, label.expense!!, 0.0)
            // walk(12) sent steps 0 to 11, so the mark sits at step 11's longitude and the walk's
            // fixed latitude of 30.0.
            assertEquals(step(11).longitude, label.lng, 1e-9)
            assertEquals(30.0, label.lat, 1e-9)
            // The mark command's data is lon,lat,alt,pinType: 100.0 is step's default altitude and
            // 4 is the chosen pin.
            assertEquals("${step(11).longitude},30.0,100.0,4", sent("mark").last().substringAfter("\"data\":\"").substringBefore("\""))
        }
    }

    @Test fun aTrackIsFollowedFromItsViewWhileRecording() {
        rule.startApp().use { scenario ->
            rule.startRecording(scenario)
            val walked = rule.recordingRow()
            rule.walk(30)
            rule.tapBottomButton(0)
            rule.slideToStop()
            rule.waitFor { track(walked.uuid)?.recording == false }
            // Each line of the finished walk's file split into its lon, lat, time and further
            // fields, to compare with the followed line's ends.
            val kept = points(walked.uuid).map { it.split(",") }
            // a new recording by bike, left running
            rule.startRecording(scenario, motion = "骑行")
            val riding = rule.recordingRow().uuid
            // Leaving and confirming returns to the list while the bike recording keeps running.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.tap("确认")
            // the walk, from the list: its view's menu follows it, back in the running recording
            rule.tap(track(walked.uuid)!!.trackName)
            rule.waitFor { scenario.webView() != null }
            rule.waitForIdle()
            rule.tapMapMenu()
            // Cleared after the view loads so that followTrack below only matches scripts sent by
            // this follow action.
            RecordingWebView.scripts.clear()
            rule.tap("跟随轨迹")
            rule.onRecordingScreen(scenario)
            rule.waitFor { sent("followTrack").isNotEmpty() }
            // Following does not reopen the walk: only the bike track is recording.
            assertEquals(listOf(riding), tracks().filter { it.recording }.map { it.uuid })
            // a straight 100 m line, smoothed for a bike: its two ends, a point at most every 40 m
            val follow = lastPoints("followTrack")
            // A 100 m line with at most 40 m between points needs at least three gaps, so two
            // inner points sit between the two ends.
            assertEquals(4, follow.size)
            assertEquals(kept.first()[0].toDouble(), follow.first()[0] as Double, 1e-9)
            assertEquals(kept.last()[0].toDouble(), follow.last()[0] as Double, 1e-9)
        }
    }

    @Test fun aFollowTrackIsImportedFromAFile() {
        // Written before the app starts, so the picker's Download folder already lists route.gpx.
        File(TrackFiles.downloads(), "route.gpx").writeText(TrackFiles.gpx(LocalDateTime.of(2024, 5, 1, 8, 0)))
        rule.startApp().use { scenario ->
            rule.startRecording(scenario)
            rule.recordingRow()
            rule.tapMapMenu()
            rule.tap("导入跟随轨迹")
            rule.tap("Download")
            rule.tap("route.gpx")
            // Counts the clickable nodes that are siblings of the 导入跟随轨迹 text and clicks the last
            // of them.
            rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("导入跟随轨迹"))).fetchSemanticsNodes().size.let { n ->
                rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("导入跟随轨迹")))[n - 1].performClick()
            }
            rule.waitFor { sent("followTrack").isNotEmpty() }
            val follow = lastPoints("followTrack")
            // Follow points are [lon, lat], so the second value of the first TrackFiles pair is
            // checked as a longitude and the first value of the last pair as a latitude.
            assertEquals(TrackFiles.points.first().second, follow.first()[0] as Double, 1e-9)
            assertEquals(TrackFiles.points.last().first, follow.last()[1] as Double, 1e-9)
        }
    }
}
