package cn.galvadex.aviewer.settings

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.preferences.PreferencesProto
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.data.entities.TrackEntity
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlin.math.abs
import org.robolectric.Shadows.shadowOf

val app: Application get() = ApplicationProvider.getApplicationContext()

/** The settings DataStore as saved on disk: key -> value (Boolean or String). */
fun storedSettings(): Map<String, Any> {
    val file = File(app.filesDir, "datastore/settings.preferences_pb")
    if (!file.exists()) return emptyMap()
    return PreferencesProto.PreferenceMap.parseFrom(file.readBytes()).preferencesMap.mapValues { (_, v) ->
        if (v.hasBoolean()) v.boolean else v.string
    }
}

/**
 * Track list -> settings. Waits first for the list's first-open import to end: the app then
 * rebuilds its NavHost (start destination agree -> track list), which drops a screen opened before.
 */
fun ComposeTestRule.openSettings() {
    waitFor { "is_first_open" in storedSettings() }
    waitFor { true }
    onNodeWithContentDescription("设置").performClick()
    waitForText("地图及定位")
}

fun ComposeTestRule.scrollTo(text: String) {
    onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    waitForIdle()
}

/** Theme mode menu: [from] (the value shown) -> [to]. */
fun ComposeTestRule.pickTheme(from: String, to: String) {
    onAllNodesWithText(from)[0].performClick()
    onNodeWithText(to).performClick()
    waitForIdle()
}

/** The switch on the row titled [title]. */
fun ComposeTestRule.switchFor(title: String): SemanticsNodeInteraction {
    val y = onNode(hasText(title)).fetchSemanticsNode().boundsInRoot.center.y
    val switches = onAllNodes(isToggleable()).fetchSemanticsNodes()
    return onAllNodes(isToggleable())[switches.indices.minBy { abs(switches[it].boundsInRoot.center.y - y) }]
}

/** The next activity the app started (an intent to the system or a browser). */
fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

/** Whether the screen's background is drawn dark (needs @GraphicsMode(NATIVE)). */
fun ActivityScenario<*>.dark(): Boolean {
    var dark = false
    onActivity { a: Activity ->
        val view = a.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        dark = android.graphics.Color.red(bitmap.getPixel(2, view.height / 2)) < 0x90
    }
    return dark
}

/** A finished track as a recording leaves it: its points file under gps_files and its row. */
fun seedTrack(name: String): TrackEntity {
    val t0 = 1_700_000_000_000L
    val uuid = UUID.randomUUID()
    File(FilePathConfig.gpsFilePath, "$uuid.itp").writeText(
        (0 until 30).joinToString("\n") { "${120.0 + it * 0.0005},${30.0 + it * 0.0005},${t0 + it * 10_000},${100.0 + it},3.5,1.0,45.0" })
    val zone = ZoneId.systemDefault()
    val track = TrackEntity(
        uuid = uuid, trackName = name, motionType = 2,
        startTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(t0), zone),
        endTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(t0 + 290_000), zone),
        distance = 2030.5, motionDuration = 290, maxSpeed = 6.2, minSpeed = 0.4,
        maxUpSlope = 8.5, maxDownSlope = -3.0, cumulativeClimb = 29.0, cumulativeDecrease = 0.0,
        maxAltitude = 129.0, minAltitude = 100.0, maxSpeedLat = 30.01, maxSpeedLon = 120.01,
        recording = false
    )
    runBlocking { AppDatabase.getDatabase(app).trackDao().insert(track) }
    return track
}
