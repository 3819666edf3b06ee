/*
 * Adds a second track to a poster through the 轨迹 panel's picker, checks that it is saved with a
 * drawn SVG, then colours it on its own. Both tracks are written before the poster opens so the
 * picker can list the other one. After ✓ the added element stays picked, so the swatch tap goes to
 * it. The first track keeps its starting TRACK colour.
 */
package cn.galvadex.aviewer.poster

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.ui.theme.C19_1
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.io.File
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
class PosterTrackTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun anotherTrackIsAddedThroughThePickerSavedAndColoured() {
        rule.startApp().use {
            val other = addTrack("山路徒步")
            val t = addTrack("湖边骑行")
            rule.openPoster(t)
            rule.tap("轨迹")
            rule.tap("添加轨迹")
            rule.waitForText("山路徒步", substring = true)
            val buttons = rule.onAllNodes(hasClickAction(), useUnmergedTree = true)
            // Counted before the tap, so a rise in clickable nodes shows the row was selected.
            val before = buttons.fetchSemanticsNodes().size
            rule.onAllNodesWithText("山路徒步", substring = true, useUnmergedTree = true).let { it[it.fetchSemanticsNodes().size - 1].performClick() }
            rule.waitFor { buttons.fetchSemanticsNodes().size > before } // its selection mark shows
            rule.done()
            // saved as soon as it is in, with the SVG drawn from its points
            val tracks = rule.saved(t) { it.obj("trackElements").size() == 2 }.obj("trackElements")
            assertTrue(File(tracks.obj(other.uuid.toString())["svgFilePath"].asString).readText().contains("<path"))
            // the track just added is the picked one: the colour goes to it alone
            rule.swatch(0)
            val coloured = rule.saved(t) { it.obj("trackElements", other.uuid.toString())["colorValue"].asString == C19_1.value.toString() }
            // TRACK is a negative Int, so both sides are compared as unsigned 32-bit numbers: the
            // stored value's top 32 bits against TRACK masked to its low 32 bits.
            assertEquals(TRACK.toLong() and 0xFFFFFFFFL, coloured.obj("trackElements", t.uuid.toString())["colorValue"].asString.toULong().shr(32).toLong())
        }
    }
}
