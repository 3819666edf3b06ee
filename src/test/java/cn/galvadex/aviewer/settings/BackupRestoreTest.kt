/*
 * End-to-end test of backup and restore from settings. It seeds a track with a photo, labels, a
 * log and a poster project, then backs everything up into a zip under Download/backups and checks
 * the zip's entries and JSON. It wipes the tables and folders and restores the zip through the
 * file picker, after which the table snapshots and file contents must be identical. The object
 * from MediaStoreStandIn.install answers the Downloads query. Its gate latch is set before the
 * backup starts and holds the backup while the zip is written, so the progress state can be
 * checked.
 */
package cn.galvadex.aviewer.settings

import android.Manifest
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.data.entities.FileCountEntity
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.data.entities.TravelLogEntity
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitForText
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BackupRestoreTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val db get() = AppDatabase.getDatabase(app)
    private val mediaDir get() = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "travel_medias")
    private val projectsDir get() = File(app.filesDir, "poster/posters")

    /**
     * The five tables are snapshotted in a fixed order, so two lists compare table by table.
     */
    private fun tables() = runBlocking {
        listOf(db.trackDao().getSnapshoot(), db.fileCountDao().getSnapshoot(), db.travelLabelDao().getSnapshoot(),
            db.travelMediaDao().getSnapshoot(), db.travelLogDao().getSnapshoot())
    }

    /**
     * Maps each file's path relative to dir to its text; nested files keep their subpath, and
     * empty folders leave no entry.
     */
    private fun files(dir: File) = dir.walk().filter { it.isFile }.associate { it.relativeTo(dir).path to it.readText() }

    /** Settings -> 恢复数据 -> confirm -> picker: Download / backups / [zip] -> Done. */
    private fun restoreFromPicker(zip: String) {
        rule.scrollTo("恢复数据")
        rule.onNodeWithText("恢复数据").performClick()
        rule.waitForText("恢复数据将会完全删除所有信息！")
        rule.onNodeWithText("确认").performClick()
        rule.waitForText("Download")
        rule.onNodeWithText("Download").performClick()
        rule.waitForText("backups")
        rule.onNodeWithText("backups").performClick()
        rule.waitForText(zip)
        rule.onNodeWithText(zip).performClick()
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[1].performClick() // Done, beside Close
    }

    @Test fun aTrackBackedUpWipedAndRestoredComesBackEqualWithItsPointsLabelsAndLog() {
        val media = MediaStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        rule.startApp().use {
            val track = seedTrack("湖边")
            val photo = File(mediaDir, "${track.uuid}/lake.jpg").apply { parentFile!!.mkdirs(); writeText("jpeg bytes") }
            File(FilePathConfig.gpsFilePath, "cache").mkdirs() // a folder beside the track files is not backed up
            File(projectsDir, "p1/project.json").apply { parentFile!!.mkdirs(); writeText("""{"name":"湖边海报"}""") }
            runBlocking {
                db.fileCountDao().insert(FileCountEntity(track.uuid, 2))
                db.travelLabelDao().insert(TravelLabelEntity(trackId = track.uuid, lat = 30.005, lng = 120.005, content = "午饭", pinType = 3, expense = 45.5))
                db.travelLabelDao().insert(TravelLabelEntity(trackId = track.uuid, lat = 30.01, lng = 120.01, content = "观景台"))
                db.travelMediaDao().insert(TravelMediaEntity(7, track.uuid, 30.002, 120.002, "/storage/emulated/0/DCIM/lake.jpg", Uri.fromFile(photo), "湖", 16))
                db.travelLogDao().insert(TravelLogEntity(track.uuid, 1_700_000_400_000, "环湖一圈，风很大。"))
            }
            // The snapshots are taken after seeding and before the backup, so the restore must
            // bring back exactly this state.
            val tablesBefore = tables()
            val pointsBefore = files(FilePathConfig.gpsFilePath)
            val mediaBefore = files(mediaDir)
            val projectsBefore = files(projectsDir)

            rule.openSettings()
            rule.scrollTo("备份数据")
            // A fresh latch of one holds the backup at the zip step until countDown below, so the
            // in-progress screen can be seen.
            media.gate = CountDownLatch(1)
            rule.onNodeWithText("备份数据").performClick()
            rule.waitForText("正在创建压缩包...") // the zip is being written: label, step and progress show
            rule.onNodeWithText("备份中...").assertExists()
            // 0.65 within 0..1 is the progress value expected at the zip step.
            rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.65f, 0f..1f))).assertExists()
            media.gate!!.countDown()
            rule.waitForText("备份完成：Downloads/backups/backup_", substring = true)
            // single fails unless the backups folder holds exactly one file.
            val zipFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "backups").listFiles()!!.single()
            // The name is backup_, eight digits, an underscore, six digits, then .zip.
            assertTrue(zipFile.name, zipFile.name.matches(Regex("backup_\\d{8}_\\d{6}\\.zip")))
            val row = media.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null).apply { moveToFirst() }
            // IS_PENDING 0 means the Downloads entry was published once writing finished.
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)))
            ZipFile(zipFile).use { zip ->
                val names = zip.entries().toList().map { it.name }.toSet()
                assertEquals(setOf("database_backup.json", "metadata.json", "data/${track.uuid}.itp",
                    "media/${track.uuid}/lake.jpg", "poster_projects/p1/project.json"), names - names.filter { it.startsWith("poster_templates/") }.toSet())
                val json = JSONObject(zip.getInputStream(zip.getEntry("database_backup.json")).reader().readText())
                // One track, one file count, two labels, one media row and one log, as seeded.
                assertEquals(listOf(1, 1, 2, 1, 1), listOf("tracks", "file_counts", "travel_labels", "travel_media", "travel_logs").map { json.getJSONArray(it).length() })
                assertEquals(1, JSONObject(zip.getInputStream(zip.getEntry("metadata.json")).reader().readText()).getInt("database_version"))
            }

            // wipe: every table and the app's files
            runBlocking { db.trackDao().clear(); db.fileCountDao().clear(); db.travelLabelDao().clear(); db.travelMediaDao().clear(); db.travelLogDao().clear() }
            // Each folder is recreated empty, so the restore writes into existing directories.
            listOf(FilePathConfig.gpsFilePath, mediaDir, projectsDir).forEach { it.deleteRecursively(); it.mkdirs() }
            assertEquals(listOf(0, 0, 0, 0, 0), tables().map { it.size })

            restoreFromPicker(zipFile.name)
            rule.waitForText("恢复完成!")
            // Snapshot equality covers every field the DAO snapshots return, not just the row
            // counts.
            assertEquals(tablesBefore, tables())
            assertEquals(pointsBefore, files(FilePathConfig.gpsFilePath))
            assertEquals(mediaBefore, files(mediaDir))
            assertEquals(projectsBefore, files(projectsDir))
            rule.onNodeWithContentDescription("返回").performClick()
            rule.waitForText("湖边") // back on the track list
        }
    }
}
