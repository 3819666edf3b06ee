package cn.galvadex.aviewer.view

import android.Manifest
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.widget.VideoView
import android.os.Environment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.core.content.FileProvider
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.MyApplication
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.modules.settings.AppSettingsManager
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.tracks.TrackFiles
import cn.galvadex.aviewer.tracks.importFiles
import cn.galvadex.aviewer.tracks.waitForImport
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class TravelMediaTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<MyApplication>()
    private val zone = TimeZone.getDefault()
    private val t0 = 1_700_000_000_000

    // a device east of UTC: photos carry local time, videos UTC
    @Before fun device() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        // FileProvider keeps the roots it first read in a static cache; each test has new app dirs
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        grantLocation()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }
    @After fun restore() = TimeZone.setDefault(zone)

    private fun rows(track: java.util.UUID) = runBlocking { db.travelMediaDao().getEntities(track) }

    /**
     * With the media-local setting on, a photo and a video picked from the gallery get their time
     * from EXIF and from the video's metadata, the position of the track point nearest that time, a
     * copy under Pictures/travel_medias/<trackId>/, a row and a showMedia command; deleting the one
     * shown removes its row and its copy and tells the map.
     */
    @Test fun photosAndVideosAreAddedWithTimePlaceAndCopyAndDeleted() {
        rule.startApp().use { scenario ->
            val saved = thread { runBlocking { AppSettingsManager(app).setIsSaveMediaToLocal(true) } }
            rule.waitFor { !saved.isAlive }
            val gallery = Gallery.install()
            val photoTime = t0 + 400_000
            val videoTime = t0 + 1_200_000
            val (_, photo) = gallery.addPhoto("IMG_1.jpg",
                DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss").format(Instant.ofEpochMilli(photoTime).atZone(ZoneId.systemDefault())))
            val (_, video) = gallery.addVideo("VID_1.mp4")
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.absolutePath), MediaMetadataRetriever.METADATA_KEY_DATE,
                DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss.SSS'Z'").format(Instant.ofEpochMilli(videoTime).atOffset(ZoneOffset.UTC)))
            val course = course(120.0, 30.0, 100.0, t0, 3000 to 2.0)
            val track = seedTrack("照片测试", listOf(course))
            val webView = rule.openTrack(scenario, "照片测试")
            rule.mapMenu("照片和视频")

            for (thumb in listOf("缩略图", "视频缩略图")) {
                rule.waitFor { "[添加媒体]" in rule.texts() }
                rule.onNodeWithContentDescription("添加媒体").performClick()
                rule.waitFor { "[$thumb]" in rule.texts() }
                // the panel's click blocker merges the picker's unlabelled cells into itself
                rule.onNodeWithContentDescription(thumb, useUnmergedTree = true).performClick()
                rule.tapPickerDone()
                rule.waitFor { webView.commands("showMedia").size == if (thumb == "缩略图") 1 else 2 }
            }

            val dir = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "travel_medias/${track.uuid}")
            val (v, p) = rows(track.uuid)
            assertEquals(listOf(videoTime, photoTime), listOf(v.id, p.id))
            assertEquals(listOf(19, 18), listOf(v.pinType, p.pinType))
            // one point every 10 s: the photo sits at point 40, the video at point 120
            assertEquals(course[40].lat, p.lat, 1e-9)
            assertEquals(course[120].lat, v.lat, 1e-9)
            assertEquals(120.0, p.lng, 1e-9)
            assertEquals(photo.absolutePath, p.publicFilePath)
            assertEquals("content://cn.galvadex.aviewer.fileprovider/travel_medias/${track.uuid}/$photoTime.jpg", p.localUri.toString())
            assertArrayEquals(photo.readBytes(), File(dir, "$photoTime.jpg").readBytes())
            assertEquals(listOf(photoTime, videoTime), webView.commands("showMedia").map { it.asJsonObject["media"].asJsonArray.single().asJsonObject["id"].asLong })

            // adding the video keeps the photo shown
            val copy = File(dir, "$photoTime.jpg")
            assert(copy.exists())
            rule.onNodeWithContentDescription("删除当前媒体").performClick()
            rule.waitFor { rows(track.uuid).map { it.id } == listOf(videoTime) }
            rule.waitFor { !copy.exists() }
            assertEquals(photoTime, webView.commands("deleteLabel").single().asJsonObject["id"].asLong)
        }
    }

    /** On a track imported from GPX, a photo is placed at the point nearest its time, as on a recorded one. */
    @Test fun aPhotoOnAnImportedTrackLandsAtItsNearestPoint() {
        val start = LocalDateTime.of(2024, 5, 1, 8, 0)   // UTC, a point a minute
        File(TrackFiles.downloads(), "lake.gpx").writeText(TrackFiles.gpx(start))
        rule.startApp().use { scenario ->
            rule.importFiles(listOf("lake.gpx"))
            rule.waitForImport { runBlocking { db.trackDao().getAll() }.isNotEmpty() }
            val track = runBlocking { db.trackDao().getAll() }.single()
            // 20 s after point 15
            val taken = start.plusMinutes(15).plusSeconds(20).atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault())
            Gallery.install().addPhoto("IMG_2.jpg", DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss").format(taken))
            rule.openTrack(scenario, track.trackName)
            rule.mapMenu("照片和视频")
            rule.waitFor { "[添加媒体]" in rule.texts() }
            rule.onNodeWithContentDescription("添加媒体").performClick()
            rule.waitFor { "[缩略图]" in rule.texts() }
            rule.onNodeWithContentDescription("缩略图", useUnmergedTree = true).performClick()
            rule.tapPickerDone()
            rule.waitFor { rows(track.uuid).isNotEmpty() }
            assertEquals(TrackFiles.points[15].first, rows(track.uuid).single().lat, 1e-9)
        }
    }

    /**
     * A media marker clicked on the map ("view media:<id>") opens that media with its counter; a
     * swipe up shows the next, a swipe left its info; the grid shows the video's frame from
     * MediaUtil, and tapping the video plays it in a VideoView.
     */
    @Test fun mediaOpenFromTheMapAndAreBrowsedSingleAndInTheGrid() {
        rule.startApp().use { scenario ->
            val track = seedTrack("浏览测试", listOf(course(120.0, 30.0, 100.0, t0, 3000 to 2.0)))
            val dir = File(app.cacheDir, "DCIM").apply { mkdirs() }
            fun media(id: Long, name: String) = TravelMediaEntity(id, track.uuid, 30.0, 120.0,
                File(dir, name).apply { writeBytes(ByteArray(16)) }.absolutePath, null, pinType = if (name.endsWith("mp4")) 19 else 18)
            val (photo1, photo2, video) = listOf(media(t0 + 100_000, "a.jpg"), media(t0 + 200_000, "b.jpg"), media(t0 + 300_000, "c.mp4"))
            runBlocking { db.travelMediaDao().insertAll(listOf(photo1, photo2, video)) }
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.publicFilePath), 0,
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888))

            val webView = rule.openTrack(scenario, "浏览测试")
            webView.console("js loaded.")
            webView.console("map loaded.")
            rule.waitFor { webView.commands("trackLabels").isNotEmpty() }
            webView.console("view media:${photo2.id}")
            // newest first: the video, b, a
            rule.waitForText("2/3")
            rule.onNodeWithContentDescription("当前图片", useUnmergedTree = true).performTouchInput { swipeUp() }
            rule.passTime()
            rule.waitForText("3/3")
            rule.onNodeWithContentDescription("当前图片", useUnmergedTree = true).performTouchInput { swipeLeft() }
            rule.passTime()
            rule.waitForText("媒体信息")
            rule.waitForText("拍摄时间: " + DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss").format(Instant.ofEpochMilli(photo1.id).atZone(ZoneId.systemDefault())))

            rule.onNodeWithContentDescription("显示缩略图").performClick()
            rule.waitFor { rule.onAllNodesWithContentDescription("视频缩略图", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithContentDescription("视频缩略图", useUnmergedTree = true).performClick()
            rule.passTime()
            rule.waitFor {
                var uri: String? = null
                scenario.onActivity { a -> uri = a.findView(VideoView::class.java)?.let { shadowOf(it).videoURIString } }
                uri == Uri.fromFile(File(video.publicFilePath)).toString()
            }
        }
    }
}
