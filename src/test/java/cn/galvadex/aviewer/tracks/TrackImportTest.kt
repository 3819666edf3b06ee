/*
 * Covers two picker flows: importing a batch of track files, and picking one image from a fake
 * media provider. The import test writes GPX and KML files into the downloads directory and
 * imports them through the app. It then checks the database rows, each track's file-count row, and
 * the points and SVG files left under the track's uuid. A second, smaller import follows. The
 * picker test installs Photos under the media authority before the app starts, then shows
 * SelectFilePanel directly so its queries reach the two fake rows.
 */
package cn.galvadex.aviewer.tracks

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.MyApplication
import cn.galvadex.aviewer.composes.filePicker.SelectFilePanel
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.utils.file.FileType
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.io.File
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackImportTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun importsTwoGpxAndAKmlAndCountsTheFileThatIsNoTrackAsFailed() {
        // Three valid tracks with different start dates and formats, plus one file whose text is
        // not a track at all.
        val dir = TrackFiles.downloads()
        File(dir, "ride.gpx").writeText(TrackFiles.gpx(LocalDateTime.of(2024, 5, 1, 8, 0)))
        File(dir, "walk.gpx").writeText(TrackFiles.gpx(LocalDateTime.of(2023, 12, 24, 8, 0)))
        File(dir, "drive.kml").writeText(TrackFiles.kml(LocalDateTime.of(2024, 1, 10, 8, 0)))
        File(dir, "notes.gpx").writeText("not a track")
        rule.startApp().use {
            rule.importFiles(listOf("ride.gpx", "walk.gpx", "drive.kml", "notes.gpx"))
            // the overlay shows while the batch runs and keeps the result a while when a file failed
            rule.waitForText("正在导入轨迹")
            // Of four files, only notes.gpx is expected to fail.
            rule.waitForText("失败: 1")
            // The overlay stays up with the result for a while, and the test waits until it has
            // gone.
            rule.waitFor { rule.onAllNodesWithText("正在导入轨迹").fetchSemanticsNodes().isEmpty() }

            val app = ApplicationProvider.getApplicationContext<MyApplication>()
            val db = AppDatabase.getDatabase(app)
            val tracks = runBlocking { db.trackDao().getAll() }
            // Three valid files give exactly three rows; the failed file adds none.
            assertEquals(3, tracks.size)
            // The sets must match exactly: every imported track has a file-count row with useCount
            // 1, and no other row has useCount 1.
            assertEquals(tracks.map { it.uuid }.toSet(), runBlocking { db.fileCountDao().getSnapshoot() }.filter { it.useCount == 1 }.map { it.uuid }.toSet())
            for (track in tracks) {
                // Every imported track, whatever its format or date, is expected as motion type 7
                // with a name ending in 骑行.
                assertEquals(7, track.motionType)
                assertTrue(track.trackName.endsWith("骑行"))
                // The points file sits at <uuid>.itp and must hold 21 non-blank lines.
                assertEquals(21, File(FilePathConfig.gpsFilePath, "${track.uuid}.itp").readLines().count { it.isNotBlank() })
                // The SVG beside it must contain at least one path element.
                assertTrue(File(FilePathConfig.gpsFilePath, "${track.uuid}.svg").readText().contains("<path"))
                // performScrollToNode fails when no list item matches, so this checks that each
                // track is listed.
                rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(track.trackName))
            }

            // a second import starts from the root with nothing ticked: only the new file comes in
            File(dir, "hike.gpx").writeText(TrackFiles.gpx(LocalDateTime.of(2024, 8, 1, 8, 0)))
            // Only hike.gpx is ticked in this batch. The files already imported stay in the
            // directory but are not chosen again.
            rule.importFiles(listOf("hike.gpx"))
            // The August start date identifies the new track, because no earlier import started in
            // August.
            rule.waitForImport { runBlocking { db.trackDao().getAll() }.any { it.startTime.monthValue == 8 } }
            // Three from the first batch plus one: nothing was imported twice.
            assertEquals(4, runBlocking { db.trackDao().getAll() }.size)
        }
    }

    /** Stands in for the phone's media provider: two photos in MediaStore's images table. */
    class Photos : ContentProvider() {
        /**
         * Two rows: lake.jpg (id 11) has the later modification time, hill.jpg (id 12) the earlier
         * one. Both get the same MIME type and size.
         */
        private val rows = listOf(
            mapOf(MediaStore.MediaColumns._ID to 11L, MediaStore.MediaColumns.DISPLAY_NAME to "lake.jpg", MediaStore.MediaColumns.DATE_MODIFIED to 1_700_000_200L),
            mapOf(MediaStore.MediaColumns._ID to 12L, MediaStore.MediaColumns.DISPLAY_NAME to "hill.jpg", MediaStore.MediaColumns.DATE_MODIFIED to 1_700_000_100L),
        ).map { it + mapOf(MediaStore.MediaColumns.MIME_TYPE to "image/jpeg", MediaStore.MediaColumns.SIZE to 2048L) }
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            // A Uri ending in a numeric id selects that row, and the images table Uri selects
            // every row. Any other Uri gives an empty cursor.
            val id = uri.lastPathSegment?.toLongOrNull()
            // Columns follow the caller's projection. A column missing from the row is filled with
            // null, and a null projection fails at projection!!.
            return MatrixCursor(projection).apply {
                rows.filter { uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI || it[MediaStore.MediaColumns._ID] == id }
                    .forEach { row -> addRow(projection!!.map { row[it] }) }
            }
        }
        /**
         * The remaining overrides are stubs: no row can be added, removed or changed.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test fun thePickerListsMediaStoreImagesAndHandsBackOnePickWhenTheCallerAsksForOne() {
        // Installed before the app starts, so the panel's first queries already reach these rows.
        Robolectric.setupContentProvider(Photos::class.java, MediaStore.AUTHORITY)
        TrackFiles.downloads()
        rule.startApp().use { scenario ->
            var picked: List<Uri>? = null
            // shown as the media and poster panels show it: images, one at a time
            scenario.onActivity {
                it.setContent {
                    SelectFilePanel(title = "选择图片", fileType = FileType.Images, isSingleSelect = true, onSelected = { uris -> picked = uris }, onDismiss = {})
                }
            }
            // Waits until both rows show as thumbnails.
            rule.waitFor { rule.onAllNodesWithContentDescription("缩略图").fetchSemanticsNodes().size == 2 }
            // Two taps in single-select mode; the assertion below expects a list holding only one
            // Uri.
            rule.onAllNodesWithContentDescription("缩略图")[0].performClick()
            rule.onAllNodesWithContentDescription("缩略图")[1].performClick()
            // Of the clickable nodes that sit beside the title, the second is tapped to confirm.
            rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("选择图片")))[1].performClick()
            // The one pick must be row 12, as a content Uri built from the images table Uri and
            // its id.
            assertEquals(listOf(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 12)), picked)
        }
    }
}
