/*
 * Drives the running app under Robolectric through the track list's selection mode and checks the
 * outcome in the database, the file-use counts and the GPS folder. Each test imports two GPX rides
 * with importTwo, which writes TrackFiles output into Downloads and goes through the picker. It
 * then works the list with long presses, the select-all icon and the More menu, which more() opens
 * only when its buttons are not already shown. The app writes on its own, so tracks() and counts()
 * reread the database on each call and the test polls them with waitFor. After a merge,
 * waitOutHighlight must finish before the next long press.
 */
package cn.galvadex.aviewer.tracks

import android.os.Environment
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.MyApplication
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.modules.tracks.TrackListViewModel
import cn.galvadex.aviewer.screenTexts
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.io.File
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackOperationsTest {
    /**
     * An empty rule: each test launches the activity itself through startApp.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    /**
     * A getter, so each use asks AppDatabase.getDatabase for the current instance instead of
     * keeping one.
     */
    private val db get() = AppDatabase.getDatabase(app)
    /**
     * Sorted by startTime, so the May ride comes before the June ride whatever order the DAO
     * returns.
     */
    private fun tracks() = runBlocking { db.trackDao().getAll() }.sortedBy { it.startTime }
    /**
     * After a merge each source file is expected at a useCount of 2: one use by its own track and
     * one by the merged track.
     */
    private fun counts() = runBlocking { db.fileCountDao().getSnapshoot() }.associate { it.uuid to it.useCount }
    /**
     * A track's points live in <uuid>.itp and its thumbnail in <uuid>.svg inside this folder.
     */
    private fun gps(name: String) = File(FilePathConfig.gpsFilePath, name)

    /** Imports a May and a June ride through the app and returns their rows, oldest first. */
    private fun importTwo(): List<TrackEntity> {
        // downloads() grants the media permissions before the picker lists the folder.
        val dir = TrackFiles.downloads()
        File(dir, "may.gpx").writeText(TrackFiles.gpx(LocalDateTime.of(2024, 5, 2, 8, 0)))
        File(dir, "june.gpx").writeText(TrackFiles.gpx(LocalDateTime.of(2024, 6, 1, 8, 0)))
        rule.importFiles(listOf("may.gpx", "june.gpx"))
        // The wait covers both rows being written and the import overlay going away, so the list
        // is idle before the first press.
        rule.waitForImport { tracks().size == 2 }
        return tracks()
    }

    private fun longPress(name: String) {
        rule.waitForText(name)   // the list reloads after each change
        rule.onNodeWithText(name).performTouchInput { longClick() }
    }
    /** The More menu's buttons; the menu stays open after an action, and its button toggles it. */
    private fun more(action: String) {
        // The Button role keeps plain text with the same words, such as the pinned group's
        // heading, from matching.
        val button = hasText(action) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        // Clicking MoreVert every time would close a menu that is already open, because the icon
        // toggles it.
        if (rule.onAllNodes(button).fetchSemanticsNodes().isEmpty()) rule.onNodeWithContentDescription("MoreVert").performClick()
        rule.onNode(button).performClick()
    }

    /**
     * After a merge the list scrolls to the new track and highlights it for 3 s. Presses wait for
     * that to end: a scroll under a long press cancels it.
     */
    private fun ActivityScenario<MainActivity>.waitOutHighlight(merged: TrackEntity) {
        // The !! fails the test when the nav graph holds no TrackListViewModel or more than one.
        val list = navViewModel<TrackListViewModel>()!!
        rule.waitFor { list.highlightedTrackId.value == merged.uuid }
        // Each poll advances the compose clock by 100 ms, so the 3 s highlight clears after about
        // 30 polls.
        rule.waitFor { rule.mainClock.advanceTimeBy(100); list.highlightedTrackId.value == null }
    }

    @Test fun selectedTracksAreMergedRenamedPinnedAndUnpinned() {
        rule.startApp().use {
            val (may, june) = importTwo()
            // The long press enters select mode with June selected. After that, plain taps add
            // tracks to the selection.
            longPress(june.trackName)
            rule.waitForText("已选择：1")
            rule.onNodeWithText(may.trackName).performClick()
            rule.waitForText("已选择：2")
            // When every track is already selected, select all clears the selection, and a second
            // press selects both tracks again.
            rule.onNodeWithContentDescription("全选").performClick()   // all selected: select all clears
            rule.waitForText("已选择：0")
            rule.onNodeWithContentDescription("全选").performClick()
            rule.waitForText("已选择：2")

            more("合并")
            // The merge adds a third row and keeps both source tracks.
            rule.waitFor { tracks().size == 3 }
            val merged = tracks().first { it.uuid != may.uuid && it.uuid != june.uuid }
            it.waitOutHighlight(merged)   // set once the merged thumbnail is written
            assertEquals("合辑 ${may.trackName}", merged.trackName)
            // Source files are joined with a comma, in start order.
            assertEquals("${may.uuid}.itp,${june.uuid}.itp", merged.fileName)
            assertEquals(may.distance!! + june.distance!!, merged.distance!!, 1e-6)
            // Each source file is now used by its own track and by the merged track.
            assertEquals(mapOf(may.uuid to 2, june.uuid to 2), counts())
            // the merged thumbnail draws both tracks
            assertEquals(2, Regex("<path").findAll(gps("${merged.uuid}.svg").readText()).count())
            rule.waitForText(merged.trackName)

            longPress(merged.trackName)
            rule.waitForText("已选择：1")
            more("重命名")
            rule.waitForText("行程标识")
            rule.onNodeWithText("行程标识").performTextInput("环湖")
            rule.onNodeWithContentDescription("Confirm").performClick()
            rule.waitForText("环湖")

            longPress("环湖")
            rule.waitForText("已选择：1")
            more("置顶")
            rule.waitFor { tracks().first { it.uuid == merged.uuid }.toped }
            // The first node with this description is the select-mode cancel. The second one is
            // delete, which the other test uses.
            rule.onAllNodesWithContentDescription("取消")[0].performClick()   // leave select mode
            // Scrolls to the top so the pinned group's heading is on screen for screenTexts.
            rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
            // the pinned group comes first, above the years
            rule.waitFor { rule.screenTexts().let { it.indexOf("置顶") in 0 until it.indexOf("环湖") && it.indexOf("环湖") < it.indexOf("2024 年") } }

            longPress("环湖")
            rule.waitForText("已选择：1")
            // The label reads "unpin" only because every selected track is already pinned.
            more("取消置顶")   // the label follows the selection: all of it is pinned
            rule.waitFor { !tracks().first { it.uuid == merged.uuid }.toped }
        }
    }

    /**
     * A raw query on the table with the uuid bound as an argument. The cursor is closed by use.
     */
    private fun countRows(table: String, track: TrackEntity) =
        db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table WHERE trackId = ?", arrayOf(track.uuid.toString())).use { it.moveToFirst(); it.getInt(0) }

    @Test fun deleteKeepsLockedTracksAndFilesStillUsedByAnotherTrack() {
        rule.startApp().use {
            val (may, june) = importTwo()
            longPress(may.trackName)
            rule.onNodeWithText(june.trackName).performClick()
            more("合并")
            rule.waitFor { tracks().size == 3 }
            val merged = tracks().first { it.uuid != may.uuid && it.uuid != june.uuid }
            it.waitOutHighlight(merged)   // set once the merged thumbnail is written
            // a label, a photo and a poster made on the May track
            runBlocking {
                // The label and the media row belong to May, so deleting May must remove them.
                db.travelLabelDao().insert(TravelLabelEntity(trackId = may.uuid, lat = 30.25, lng = 120.15, content = "湖边"))
                db.travelMediaDao().insert(TravelMediaEntity(1, may.uuid, 30.25, 120.15, "", null))
            }
            // The photos sit under Pictures/travel_medias/<may uuid>, and the posters under the
            // poster folder keyed by the merged uuid.
            val photos = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "travel_medias/${may.uuid}").apply { mkdirs() }
            File(photos, "a.jpg").writeText("jpg")
            val posters = File(FilePathConfig.posterFilePath, "${merged.uuid}").apply { mkdirs() }
            File(posters, "p.png").writeText("png")
            rule.onAllNodesWithContentDescription("取消")[0].performClick()   // leave select mode
            rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0)   // June is above the merged track

            longPress(june.trackName)
            rule.onNodeWithContentDescription("锁定").performClick()
            rule.waitFor { tracks().first { it.uuid == june.uuid }.locked }
            rule.onAllNodesWithContentDescription("取消")[0].performClick()
            // After leaving select mode, a new long press selects June alone. The wait for the
            // unlock icon confirms that June is locked.
            longPress(june.trackName)
            rule.waitFor { rule.onAllNodesWithContentDescription("解锁").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText(may.trackName).performClick()
            rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(merged.trackName))
            rule.onNodeWithText(merged.trackName).performClick()
            rule.waitForText("已选择：3")
            // With three tracks selected and only June locked, the icon still offers to lock.
            rule.onNodeWithContentDescription("锁定").assertExists()   // not every selected track is locked
            // The second node with this description is delete.
            rule.onAllNodesWithContentDescription("取消")[1].performClick()   // delete

            // The locked June survives. May and the merged track are removed.
            rule.waitFor { tracks().size == 1 }
            assertEquals(june.uuid, tracks().single().uuid)
            // may.itp was used by may and the merged track: gone with both; june.itp is still used by june
            assertEquals(mapOf(june.uuid to 1), counts())
            assertFalse(gps("${may.uuid}.itp").exists())
            assertTrue(gps("${june.uuid}.itp").exists() && gps("${june.uuid}.svg").exists())
            assertFalse(gps("${may.uuid}.svg").exists() || gps("${merged.uuid}.svg").exists())
            assertEquals(0, countRows("travel_labels", may) + countRows("travel_medias", may))
            assertFalse(photos.exists() || posters.exists())

            // unlocked, june goes too, and with it its file
            longPress(june.trackName)
            rule.onNodeWithContentDescription("解锁").performClick()
            rule.waitFor { !tracks().single().locked }
            longPress(june.trackName)
            // Delete again, now with nothing locked.
            rule.onAllNodesWithContentDescription("取消")[1].performClick()
            rule.waitFor { tracks().isEmpty() }
            // Removing the last track also removes its file-count entry.
            assertEquals(emptyMap<Any, Int>(), counts())
            assertFalse(gps("${june.uuid}.itp").exists() || gps("${june.uuid}.svg").exists())
        }
    }
}
