package cn.galvadex.aviewer.view

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Keeps every script the app evaluates in a WebView (Robolectric's own shadow keeps only the last). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script
        super.evaluateJavascript(script, callback)
    }
}

fun <T : View> Activity.findView(type: Class<T>): T? {
    fun find(v: View): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    return find(window.decorView)
}

fun Activity.findWebView(): WebView? = findView(WebView::class.java)

/** The appWebCommunicate({case, data}) commands sent so far, data parsed as the page parses it. */
fun WebView.commands(case: String): List<JsonElement> =
    Shadow.extract<RecordingWebView>(this).scripts
        .filter { it.startsWith("appWebCommunicate(") }
        .map { JsonParser.parseString(it.removePrefix("appWebCommunicate(").removeSuffix(")")).asJsonObject }
        .filter { it["case"].asString == case }
        .map { it["data"].let { d -> if (d.isJsonPrimitive && d.asString.startsWith("{")) JsonParser.parseString(d.asString) else d } }

/** What the page would log to the console; MapWebView hands it to the screen. */
fun WebView.console(message: String) {
    Shadow.extract<ShadowWebView>(this).webChromeClient
        .onConsoleMessage(ConsoleMessage(message, "index.html", 1, ConsoleMessage.MessageLevel.LOG))
}

/** One .itp line: lon,lat,time,alt,speed,slope,bearing. */
data class Pt(val lon: Double, val lat: Double, val time: Long, val alt: Double)

val db: AppDatabase get() = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())

/**
 * Leaves a track as a recording does: one .itp file per segment under gps_files (the first named
 * after the track) and its row in tracks.
 */
fun seedTrack(name: String, segments: List<List<Pt>>): TrackEntity {
    val uuid = UUID.randomUUID()
    val files = segments.mapIndexed { i, seg ->
        val file = "${if (i == 0) uuid else UUID.randomUUID()}.itp"
        File(FilePathConfig.gpsFilePath, file).writeText(
            seg.joinToString("\n") { "${it.lon},${it.lat},${it.time},${it.alt},1.5,0.0,0.0" })
        file
    }
    val all = segments.flatten()
    val zone = ZoneId.systemDefault()
    val track = TrackEntity(
        uuid = uuid, trackName = name, motionType = 5,
        startTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(all.first().time), zone),
        endTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(all.last().time), zone),
        distance = 12000.0, motionDuration = 3600, maxSpeed = 5.0, minSpeed = 1.0,
        fileName = files.joinToString(","), recording = false
    )
    runBlocking { db.trackDao().insert(track) }
    return track
}

/** A course north from (lon, lat): legs of (metres, grade %), one point every 20 m and 10 s. */
fun course(lon: Double, lat: Double, alt: Double, time: Long, vararg legs: Pair<Int, Double>): List<Pt> {
    val out = mutableListOf(Pt(lon, lat, time, alt))
    legs.forEach { (metres, grade) ->
        repeat(metres / 20) {
            val p = out.last()
            out += Pt(lon, p.lat + 20 / 111_195.0, p.time + 10_000L, p.alt + 20 * grade / 100)
        }
    }
    return out
}

/** Every text on screen, dialogs and popups included (each is a root of its own). */
fun ComposeTestRule.texts(): List<String> =
    onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "[$it]" }
            n.children.forEach { walk(it) }
        }
        walk(root)
        out
    }

fun grantLocation() = shadowOf(ApplicationProvider.getApplicationContext<Application>())
    .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)

/** The file picker's Done: the right-most unlabelled button of its top bar. */
fun ComposeTestRule.tapPickerDone() {
    val done = onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .filter { it.boundsInRoot.top < 60f && it.boundsInRoot.width < 60f && it.config.getOrNull(SemanticsProperties.ContentDescription) == null }
        .maxBy { it.boundsInRoot.right }
    onNode(SemanticsMatcher("picker done") { it.id == done.id }).performClick()
}

/** Opens the track from the list and returns its map's WebView. */
fun ComposeTestRule.openTrack(scenario: ActivityScenario<MainActivity>, name: String): WebView {
    waitForText(name)
    onNodeWithText(name).performClick()
    var found: WebView? = null
    waitFor { scenario.onActivity { found = it.findWebView() }; found != null }
    return found!!
}

/** Taps an item of the map's menu (the second unlabelled button, after back). */
fun ComposeTestRule.mapMenu(item: String) {
    onAllNodes(hasContentDescription("") and hasClickAction())[1].performClick()
    waitForText(item)
    onNodeWithText(item).performClick()
}

/** Lets a second go by on the test's clock, which the delays in the app's effects follow. */
fun ComposeTestRule.passTime() {
    waitForIdle()
    mainClock.advanceTimeBy(1000)
    waitForIdle()
}
