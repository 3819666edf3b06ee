package cn.galvadex.aviewer.poster

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.MyApplication
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

val app: MyApplication get() = ApplicationProvider.getApplicationContext()

/** The track colour (C77_1) and the poster background (C177_2) the app starts a poster with. */
const val TRACK = 0xFFC3D94E.toInt()
const val POSTER_BG = 0xFF003D74.toInt()

/**
 * Leaves a finished track as a recording does: its row in tracks and its .itp points
 * (lon,lat,time,alt,speed,slope,bearing), 12.345 km in 1.5 h, top speed 8 m/s.
 */
fun addTrack(name: String): TrackEntity {
    val t = TrackEntity(
        trackName = name, motionType = 1, startTime = LocalDateTime.of(2024, 5, 1, 8, 0),
        endTime = LocalDateTime.of(2024, 5, 1, 9, 30), distance = 12345.0, maxSpeed = 8.0, recording = false
    )
    File(FilePathConfig.gpsFilePath, t.fileName).writeText((0 until 40).joinToString("\n") {
        "${120.15 + it * 0.01},${30.25 + (it % 20) * 0.004 + it * 0.001},${1714550400000L + it * 60000},10,5,0,0"
    })
    runBlocking { AppDatabase.getDatabase(app).trackDao().insert(t) }
    return t
}

/** Lets the app read the gallery, through a stand-in MediaStore. */
fun gallery(): MediaStoreProvider {
    shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    return MediaStoreProvider.install()
}

/**
 * From the track list: the track, then in its view the menu and 制作海报 (only these when [t] is
 * null: the view is open); then the time the panel waits before it takes gestures.
 */
fun ComposeTestRule.openPoster(t: TrackEntity?) {
    if (t != null) {
        waitForText(t.trackName, substring = true)
        onAllNodesWithText(t.trackName, substring = true)[0].performClick()
    }
    waitFor { onAllNodes(hasClickAction()).fetchSemanticsNodes().size > 1 }
    onAllNodes(hasClickAction())[1].performClick() // the menu, beside the back arrow
    waitForText("制作海报")
    tap("制作海报")
    waitForText("模板")
    mainClock.advanceTimeBy(1000)
    waitFor { true }
}

fun ComposeTestRule.tap(text: String, index: Int = 0) {
    onAllNodesWithText(text)[index].performClick()
    waitFor { true }
}

/** The poster as the app saved it, once [done] holds. */
fun ComposeTestRule.saved(t: TrackEntity, done: (JsonObject) -> Boolean = { true }): JsonObject {
    val file = File(app.filesDir, "poster/posters/${t.uuid}/poster.json")
    var json = JsonObject()
    waitFor { file.exists() && runCatching { JsonParser.parseString(file.readText()).asJsonObject }.getOrNull()?.also { json = it }?.let(done) == true }
    return json
}

fun JsonObject.obj(vararg path: String): JsonObject = path.fold(this) { o, k -> o.getAsJsonObject(k) }

/** Sets the [index]th slider on the screen to [value]. */
fun ComposeTestRule.slide(index: Int, value: Float) {
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress), useUnmergedTree = true)[index]
        .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
    waitFor { true }
}

/** Taps the [n]th swatch (row by row, 6 a row) of the colour picker under its 颜色 label. */
fun ComposeTestRule.swatch(n: Int) {
    val label = onNodeWithText("颜色", useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
    onRoot().performTouchInput {
        val cell = (width - label.left) / 6
        click(Offset(label.left + cell * (n % 6) + 20.dp.toPx(), label.bottom + 16.dp.toPx() + 44.dp.toPx() * (n / 6) + 20.dp.toPx()))
    }
    waitFor { true }
}

/** The ✓ of a picker panel: the last unlabelled button at the top right. */
fun ComposeTestRule.done() {
    val right = onRoot().fetchSemanticsNode().boundsInRoot.width / 2
    val done = onAllNodes(hasClickAction() and SemanticsMatcher("unlabelled, top right") {
        it.config.getOrNull(SemanticsProperties.ContentDescription) == null && it.boundsInRoot.top < 100f && it.boundsInRoot.left > right
    }, useUnmergedTree = true)
    done[done.fetchSemanticsNodes().size - 1].performClick()
    waitFor { true }
}

/** In a picture grid, taps the [index]th (newest first) once all [count] are listed. */
fun ComposeTestRule.pickPicture(count: Int, index: Int = 0) {
    val thumbs = onAllNodesWithContentDescription("缩略图", useUnmergedTree = true)
    waitFor { thumbs.fetchSemanticsNodes().size == count }
    thumbs[index].performClick()
}

/** What the screen shows. */
fun ActivityScenario<MainActivity>.capture(): Bitmap {
    lateinit var b: Bitmap
    onActivity { a ->
        val v = a.window.decorView
        b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
    }
    return b
}

/** The bounds of the pixels close to [color] (each channel within 40) inside [area]; null if none. */
fun Bitmap.find(color: Int, area: Rect = Rect(0, 0, width, height)): Rect? {
    var r: Rect? = null
    val px = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
    for (y in area.top until area.bottom) for (x in area.left until area.right) {
        val p = px[y * width + x]
        if (Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40 && Math.abs(Color.blue(p) - Color.blue(color)) < 40)
            r = r?.apply { union(x + 1, y + 1); union(x, y) } ?: Rect(x, y, x + 1, y + 1)
    }
    return r
}

/** Waits until the screen shows [color] inside [area] (pictures load in the background); returns where. */
fun ComposeTestRule.seen(app: ActivityScenario<MainActivity>, color: Int, area: Rect? = null): Rect {
    var r: Rect? = null
    waitFor { app.capture().let { b -> b.find(color, area ?: Rect(0, 0, b.width, b.height)) }.also { r = it } != null }
    return r!!
}

/** The poster on screen: the bounds of its background colour. */
fun Bitmap.poster(color: Int = POSTER_BG): Rect = find(color)!!
