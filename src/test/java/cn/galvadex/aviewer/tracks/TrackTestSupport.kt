package cn.galvadex.aviewer.tracks

import android.Manifest
import android.app.Application
import android.os.Environment
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelStore
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.modules.tracks.TrackViewModel
import cn.galvadex.aviewer.resetAppState
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Track files as other apps export them (GPX 1.1 trk, KML gx:Track), and the steps a user takes to import them. */
object TrackFiles {
    /** 21 points (lat, lon, ele) a minute apart, north-east about 140 m each: 60 m up, then 30 m down. */
    val points = (0..20).map { Triple(30.25 + it * 0.001, 120.15 + it * 0.001, 10.0 + if (it <= 10) it * 6 else 60 - (it - 10) * 3) }

    private fun times(start: LocalDateTime) = points.indices.map { start.plusMinutes(it.toLong()).toInstant(ZoneOffset.UTC).toString() }

    fun gpx(start: LocalDateTime): String {
        val pts = points.zip(times(start)).joinToString("\n") { (p, t) ->
            """<trkpt lat="${p.first}" lon="${p.second}"><ele>${p.third}</ele><time>$t</time></trkpt>"""
        }
        return """<?xml version="1.0" encoding="UTF-8"?>
<gpx version="1.1" creator="test" xmlns="http://www.topografix.com/GPX/1/1">
<trk><name>t</name><trkseg>
$pts
</trkseg></trk></gpx>"""
    }

    fun kml(start: LocalDateTime): String {
        val whens = times(start).joinToString("\n") { "<when>$it</when>" }
        val coords = points.joinToString("\n") { (lat, lon, ele) -> "<gx:coord>$lon $lat $ele</gx:coord>" }
        return """<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2" xmlns:gx="http://www.google.com/kml/ext/2.2">
<Document><Placemark><gx:Track>
$whens
$coords
</gx:Track></Placemark></Document></kml>"""
    }

    /** The phone's Download folder, with the storage permission the picker asks for granted. */
    fun downloads(): File {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
    }
}

/** Rows as the app keeps them, written before the app starts (startApp then reopens the database). */
fun seedTracks(vararg tracks: TrackEntity) {
    resetAppState()
    val db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())
    runBlocking { db.trackDao().insertAll(tracks.toList()) }
    db.close()
}

/** The three tab buttons beside the search box: 0 thumbnails, 1 list, 2 calendar. */
fun ComposeTestRule.tab(index: Int) = onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction()))[index].performClick()

/** The view model of type [T] that a screen of the nav graph holds. */
inline fun <reified T> ActivityScenario<MainActivity>.navViewModel(): T? {
    var found: T? = null
    onActivity { activity ->
        val store = activity.viewModelStore
        val nav = store.keys().map { store[it] }.single { it!!.javaClass.simpleName == "NavControllerViewModel" }!!
        @Suppress("UNCHECKED_CAST")
        val entries = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<String, ViewModelStore>
        found = entries.values.flatMap { s -> s.keys().map { s[it] } }.filterIsInstance<T>().singleOrNull()
    }
    return found
}

/** The track shown by the track view (route mapScreen/<trackId>), read from its view model. */
fun ActivityScenario<MainActivity>.openedTrack(): UUID? = navViewModel<TrackViewModel>()?.trackEntity?.value?.uuid

/** Import button -> Download folder -> tap each file -> Done -> motion type -> confirm. */
fun ComposeTestRule.importFiles(names: List<String>, motion: String = "骑行") {
    onNodeWithContentDescription("FileUpload").performClick()
    waitForText("Download")
    onNodeWithText("Download").performClick()
    waitForText(names.first())
    names.forEach { onNodeWithText(it).performClick() }
    // Done: the second button beside the picker's title (Close is the first)
    onAllNodes(hasClickAction() and hasAnySibling(hasText("导入轨迹")))[1].performClick()
    waitForText(motion)
    onNodeWithText(motion).performClick()
    onNodeWithContentDescription("Confirm").performClick()
}

/** Waits until [done] holds and then until the import overlay has gone, the batch being over. */
fun ComposeTestRule.waitForImport(done: () -> Boolean) {
    waitFor(done = done)
    waitFor { onAllNodesWithText("正在导入轨迹").fetchSemanticsNodes().isEmpty() }
}
