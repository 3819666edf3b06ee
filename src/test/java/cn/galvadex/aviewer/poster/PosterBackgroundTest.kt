/*
 * Drives the poster editor's 背景 panel through the UI and checks both the saved poster.json and the
 * drawn preview. A cyan picture is put in the test gallery before the app starts, then a track is
 * added and its poster opened. A swatch tap, an empty round trip through the picker, a real pick
 * and a slider change follow. Each step is confirmed by polling the saved JSON, so it waits for
 * the write before the next one. The last check shows that picking a picture and fading it keeps
 * the colour chosen first.
 */
package cn.galvadex.aviewer.poster

import android.content.ContentUris
import android.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.*
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.ui.theme.C19_1
import cn.galvadex.aviewer.waitFor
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
class PosterBackgroundTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun theBackgroundTakesAColourAPictureFromThePickerAndAnAlpha() {
        val photo = gallery().add("sky.png", 300, 400, Color.CYAN)
        rule.startApp().use { screen ->
            val t = addTrack("湖边骑行")
            rule.openPoster(t)
            // Taken before any change, so later colour searches stay inside the default
            // background's bounds.
            val poster = screen.capture().poster()
            rule.tap("背景")
            rule.swatch(0)
            rule.saved(t) { it["backgroundColor"].asString == C19_1.value.toString() }
            // Equal bounds mean the new colour spans the same rectangle the old background did.
            rule.waitFor { screen.capture().find(C19_1.toArgb(), poster) == poster } // the preview shows it
            // 添加 opens the file picker: ✓ with nothing picked leaves the background as it is
            rule.tap("添加")
            val thumbs = rule.onAllNodesWithContentDescription("缩略图", useUnmergedTree = true)
            // One thumbnail, the single gallery picture, shows the picker is open and loaded
            // before ✓.
            rule.waitFor { thumbs.fetchSemanticsNodes().size == 1 }
            rule.done()
            rule.waitFor { thumbs.fetchSemanticsNodes().isEmpty() }
            // a picture and ✓
            rule.tap("添加")
            rule.pickPicture(1)
            rule.done()
            rule.slide(0, 0.5f)
            // Waiting on the alpha, the last write, means the picture fields set before it are in
            // the same JSON.
            val saved = rule.saved(t) { it["backgroundImageAlpha"].asFloat == 0.5f }
            assertEquals(
                listOf(photo.toString(), ContentUris.parseId(photo), C19_1.value.toString()),
                listOf(saved["backgroundImageUri"].asString, saved["backgroundImageMediaStoreId"].asLong, saved["backgroundColor"].asString)
            )
        }
    }
}
