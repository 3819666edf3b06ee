package cn.galvadex.aviewer.record

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.utils.location.GpxUtils
import cn.galvadex.aviewer.utils.location.LocationDataManager
import cn.galvadex.aviewer.utils.location.LocationService
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.io.File
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/*
 * The device side of a recording under Robolectric: the GPS receiver (ShadowLocationManager), the
 * services the app starts (run through ServiceController), the map page (a WebView whose page
 * would print to the console, and whose every script the app sends is kept), and the app's rows.
 */

val app: Application get() = ApplicationProvider.getApplicationContext()

val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION,
)

/** Keeps every script the app sends to a WebView (ShadowWebView keeps only the last). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script
        super.evaluateJavascript(script, callback)
    }

    companion object {
        val scripts = mutableListOf<String>()
    }
}

/** The data of each map command of [case] the app sent, in order. */
fun sent(case: String): List<String> =
    RecordingWebView.scripts.filter { "\"case\":\"$case\"" in it }

private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
private var service: ServiceController<LocationService>? = null
val runningService: LocationService? get() = service?.get()

/**
 * The process ends: the running service and its GPS listeners go, and the app's in-memory
 * recording state is what a new process starts with. Files, rows and preferences stay.
 */
fun processDeath() {
    locationManager.let { lm -> shadowOf(lm).locationUpdateListeners.forEach { lm.removeUpdates(it) } }
    service = null
    shadowOf(app).clearStartedServices()
    LocationService.stopService(app)
    LocationService.resumeService()
    GpxUtils.setGiveUp(true)
    GpxUtils.init()
    LocationDataManager.saveGPS = false
    LocationDataManager.isTest = false
    LocationDataManager.updateBarometricAltitude(null)
    while (shadowOf(app).nextStoppedService != null) Unit
    RecordingWebView.scripts.clear()
}

/**
 * Runs the service starts and stops the app asked for (Robolectric only records them) on one
 * service instance, as the system would; returns the start intents.
 */
fun runServices(): List<Intent> {
    val ran = mutableListOf<Intent>()
    while (true) {
        val intent = shadowOf(app).nextStartedService ?: break
        if (intent.component?.className != LocationService::class.java.name) continue
        val controller = service ?: Robolectric.buildService(LocationService::class.java, intent).create()
            .also { service = it }
        controller.withIntent(intent).startCommand(0, ran.size + 1)
        ran += intent
    }
    if (shadowOf(app).nextStoppedService != null) {
        service?.destroy()
        service = null
    }
    return ran
}

/** Every text on every window (dialogs too), in tree order. */
fun ComposeTestRule.allTexts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(n: SemanticsNode) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        n.children.forEach { walk(it) }
    }
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { walk(it) }
    return out
}

fun ComposeTestRule.tap(text: String) {
    waitForText(text)
    onAllNodes(hasText(text))[0].performClick()
    waitForIdle()
}

private fun ComposeTestRule.tapNode(node: SemanticsNode) {
    onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()
    waitForIdle()
}

/** The track list's round add button (it has no text): the lowest clickable node. */
fun ComposeTestRule.tapAddButton() =
    tapNode(onAllNodes(hasClickAction()).fetchSemanticsNodes().maxBy { it.boundsInRoot.top })

/**
 * Track list add button -> motion pick -> the recording screen, whose map page then reports it is
 * loaded; the service the screen started is run. Returns the page's WebView.
 */
fun ComposeTestRule.startRecording(scenario: ActivityScenario<MainActivity>, motion: String = "徒步"): WebView {
    tapAddButton()
    tap(motion)
    return onRecordingScreen(scenario)
}

fun ComposeTestRule.onRecordingScreen(scenario: ActivityScenario<MainActivity>): WebView {
    var web: WebView? = null
    waitFor { web = scenario.webView(); web != null && LocationService.isRecording() }
    runServices()
    console(web!!, "js loaded.")
    console(web!!, "map loaded.")
    // the screen sets its track up after a short delay, timed by the compose clock
    mainClock.advanceTimeBy(400)
    waitForIdle()
    return web!!
}

fun activity(scenario: ActivityScenario<MainActivity>): MainActivity {
    var found: MainActivity? = null
    scenario.onActivity { found = it }
    return found!!
}

fun ActivityScenario<MainActivity>.webView(): WebView? {
    var found: WebView? = null
    onActivity { found = it.window.decorView.find() }
    return found
}

private fun View.find(): WebView? = when (this) {
    is WebView -> this
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find() }
    else -> null
}

/** What the page prints to the console; the app listens through its WebChromeClient. */
fun console(web: WebView, message: String) {
    shadowOf(web).webChromeClient.onConsoleMessage(ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG))
}

const val T0 = 1_700_000_000_000L

/** A GPS fix as the receiver gives it: accurate to 5 m. */
fun gps(lat: Double, lon: Double, time: Long, alt: Double = 100.0, speed: Float = 2.5f) =
    Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; this.time = time; altitude = alt
        this.speed = speed; accuracy = 5f; bearing = 90f
    }

private var receiverClock = 0L

/** The receiver delivers [location]; fixes come 2 s apart on its own clock (the app asks so). */
fun ComposeTestRule.sendFix(location: Location) {
    receiverClock += 2_000_000_000L
    location.elapsedRealtimeNanos = receiverClock
    shadowOf(locationManager).simulateLocation(location)
    shadowOf(Looper.getMainLooper()).idle()
    waitForIdle()
}

/** Fix i of a walk east from (30, 120): one every 2 s (as the app asks), 5 m apart. */
fun step(i: Int, alt: Double = 100.0) = gps(30.0, 120.0 + i * 5.0 / 96_405.0, T0 + i * 2000L, alt)

/** Fixes [from] until [from] + [count] of the walk. */
fun ComposeTestRule.walk(count: Int, from: Int = 0, alt: (Int) -> Double = { 100.0 }) {
    for (i in from until from + count) sendFix(step(i, alt(i)))
}

fun tracks(): List<TrackEntity> = runBlocking { AppDatabase.getDatabase(app).trackDao().getAll() }

fun track(id: UUID) = tracks().firstOrNull { it.uuid == id }

/** The row of the running recording (recording = 1), once it is there. */
fun ComposeTestRule.recordingRow(): TrackEntity {
    var row: TrackEntity? = null
    waitFor { mainClock.advanceTimeBy(100); row = tracks().firstOrNull { it.recording }; row != null }
    return row!!
}

fun itp(id: UUID) = File(FilePathConfig.gpsFilePath, "$id.itp")

/** The points in a track's .itp file (lon,lat,time,...). */
fun points(id: UUID) = itp(id).takeIf { it.exists() }?.readLines()?.filter { it.isNotBlank() } ?: emptyList()

/** The recording screen's three round buttons along the bottom: 0 stop, 1 dash, 2 mark. */
fun ComposeTestRule.tapBottomButton(index: Int) {
    val size = with(density) { 72.dp.toPx() }
    tapNode(onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .filter { abs(it.boundsInRoot.width - size) < 1f }
        .sortedBy { it.boundsInRoot.left }[index])
}

/** A map page's menu button: the second round button at the top left. */
fun ComposeTestRule.tapMapMenu() =
    tapNode(onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .filter { it.boundsInRoot.top < with(density) { 100.dp.toPx() } }
        .sortedBy { it.boundsInRoot.left }[1])

/** The stop panel's pause / resume button. */
fun ComposeTestRule.tapPause() {
    onNode(hasContentDescription("开始") and hasClickAction()).performClick()
    waitForIdle()
}

/** In the stop panel: drags the stop slider by [dp] to the right (all the way by default). */
fun ComposeTestRule.slideToStop(dp: Int = 420) {
    val pause = onNode(hasContentDescription("开始") and hasClickAction()).fetchSemanticsNode().boundsInRoot
    val slider = onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .first { abs(it.boundsInRoot.center.y - pause.center.y) < 2f && it.boundsInRoot.left > pause.right }
    onNode(SemanticsMatcher("stop slider") { it.id == slider.id })
        .performTouchInput { swipe(center, center + Offset(with(density) { dp.dp.toPx() }, 0f), 300) }
    waitForIdle()
}
