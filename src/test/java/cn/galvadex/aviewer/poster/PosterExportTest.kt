/*
 * Checks the PNG the poster editor exports into the test gallery: its folder, name and size, and
 * whether the track and photo sit where the preview showed them. export builds a poster with a
 * green photo through the UI and waits until the preview shows both colours. It then clicks the
 * export button and polls the gallery rows until a row with a relative path has IS_PENDING 0, and
 * decodes that row's file. Both tests call export. They differ only in the user stored on the
 * device before the app starts, and they expect that user to decide whether the top band holds
 * white pixels.
 */
package cn.galvadex.aviewer.poster

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.data.entities.UserEntity
import cn.galvadex.aviewer.data.repository.userDataStore
import cn.galvadex.aviewer.resetAppState
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
class PosterExportTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Set up when the test instance is built, before startApp runs, so the app's gallery query can
     * list the green picture.
     */
    private val gallery = gallery()

    /** Makes a poster with a green photo, exports it; returns the PNG after checking it matches the preview. */
    private fun export(screen: ActivityScenario<MainActivity>): Bitmap {
        gallery.add("green.png", 400, 300, Color.GREEN)
        val t = addTrack("湖边骑行")
        rule.openPoster(t)
        rule.tap("插图")
        rule.pickPicture(1)
        rule.tap("添加")
        rule.saved(t) { it.obj("photoElements").size() == 1 }
        val poster = screen.capture().poster()
        rule.onRoot().performTouchInput { click(Offset(poster.left + 20f, poster.top + 20f)) } // nothing picked: no frame
        rule.seen(screen, Color.GREEN, poster)
        rule.seen(screen, TRACK, poster)
        val preview = screen.capture()
        rule.onNodeWithContentDescription("导出图片", useUnmergedTree = true).performClick()
        // single below expects exactly one row with a relative path, so the source picture's row
        // must not have one; IS_PENDING 0 marks the export as finished.
        rule.waitFor { gallery.rows.values.any { it.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) != null && it.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0 } }
        val (id, row) = gallery.rows.entries.single { it.value.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) != null }
        assertEquals(listOf("Pictures/" + app.getString(R.string.app_name), "image/png"),
            listOf(row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH), row.getAsString(MediaStore.MediaColumns.MIME_TYPE)))
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches(Regex("Poster_\\d{8}_\\d{6}\\.png")))
        val png = gallery.file(id).readBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }
        // 1080 by 1440 is 0.75, the 3:4 ratio the poster starts with.
        assertEquals(listOf(1080, 1440), listOf(png.width, png.height))
        // where the track and the photo are, as a share of the poster, in the preview and in the PNG
        fun share(r: Rect, of: Rect) = RectF((r.left - of.left).toFloat() / of.width(), (r.top - of.top).toFloat() / of.height(),
            (r.right - of.left).toFloat() / of.width(), (r.bottom - of.top).toFloat() / of.height())
        val whole = Rect(0, 0, png.width, png.height)
        for (color in listOf(TRACK, Color.GREEN)) {
            val a = share(preview.find(color, poster)!!, poster)
            val b = share(png.find(color)!!, whole)
            // Each edge, as a fraction of its poster, must agree within 0.02: a track left edge at
            // 0.25 of the preview may sit anywhere from 0.23 to 0.27 of the PNG.
            for ((x, y) in listOf(a.left to b.left, a.top to b.top, a.right to b.right, a.bottom to b.bottom)) assertEquals(x, y, 0.02f)
        }
        return png
    }

    /** The app's name and logo, white, centred at the top. */
    private fun Bitmap.watermark() = find(Color.WHITE, Rect(0, 0, width, height / 10))

    @Test fun theExportIsAPngInPicturesLaidOutAsThePreviewAndANewFreeUserGetsTheWatermark() {
        rule.startApp().use { screen ->
            val mark = export(screen).watermark()
            assertNotNull(mark)
            // 440 to 640 is the middle 200 px of the 1080 px width, centred on 540.
            assertTrue(mark!!.exactCenterX() in 440f..640f)
        }
    }

    @Test fun aPaidUsersExportHasNoWatermark() {
        // test code only: the user the app finds on the device is a paid one (level 2)
        resetAppState()
        runBlocking { app.userDataStore.edit { it[stringPreferencesKey("current_user")] = Json.encodeToString(UserEntity(userId = "paid", level = 2)) } }
        rule.startApp(reset = false).use { screen -> assertNull(export(screen).watermark()) }
    }
}
