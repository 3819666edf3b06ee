package cn.galvadex.aviewer.poster

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import kotlin.math.cos
import kotlin.math.sin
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
class PosterTransformTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun anElementIsPickedMovedZoomedRotatedAndDeletedOnlyOnConfirm() {
        rule.startApp().use { screen ->
            val t = addTrack("湖边骑行")
            rule.openPoster(t)
            val id = t.uuid.toString()
            fun track() = rule.saved(t).obj("trackElements", id)
            val poster = screen.capture().poster()
            var at = Offset(poster.exactCenterX(), poster.exactCenterY() - 200) // the track, 200 px above the middle
            // a tap picks it: its frame shows the delete button
            rule.onAllNodesWithContentDescription("删除", useUnmergedTree = true).assertCountEquals(0)
            rule.onRoot().performTouchInput { click(at) }
            rule.waitFor { rule.onAllNodesWithContentDescription("删除", useUnmergedTree = true).fetchSemanticsNodes().size == 1 }
            // moved by a drag, saved when the finger lifts
            rule.onRoot().performTouchInput { swipe(at, at + Offset(150f, 300f), 400) }
            rule.saved(t) { it.obj("trackElements", id)["offsetY"].asFloat > -150 }
            var saved = track()
            assertEquals(150f, saved["offsetX"].asFloat, 40f)
            assertEquals(100f, saved["offsetY"].asFloat, 40f)
            at = Offset(poster.exactCenterX() + saved["offsetX"].asFloat, poster.exactCenterY() + saved["offsetY"].asFloat)
            // zoomed by two fingers closing in (from 400 px to 200 px; the move within the touch slop doesn't count)
            rule.onRoot().performTouchInput { pinch(at - Offset(200f, 0f), at - Offset(100f, 0f), at + Offset(200f, 0f), at + Offset(100f, 0f), 400) }
            val scale = rule.saved(t) { it.obj("trackElements", id)["scale"].asFloat < 1f }.obj("trackElements", id)["scale"].asFloat
            assertTrue(scale in 0.5f..0.8f)
            // rotated by two fingers turning 60° about it (less the turn within the touch slop)
            rule.onRoot().performTouchInput {
                fun p(deg: Double, r: Float) = at + Offset(r * cos(Math.toRadians(deg)).toFloat(), r * sin(Math.toRadians(deg)).toFloat())
                down(0, p(0.0, 150f)); down(1, p(180.0, 150f))
                for (i in 1..20) { updatePointerTo(0, p(i * 3.0, 150f)); updatePointerTo(1, p(180 + i * 3.0, 150f)); move() }
                up(0); up(1)
            }
            saved = rule.saved(t) { it.obj("trackElements", id)["rotation"].asFloat != 0f }.obj("trackElements", id)
            assertTrue(saved["rotation"].asFloat in 40f..60f)
            assertEquals(scale, saved["scale"].asFloat)
            // deleting asks first: cancel keeps it, confirm takes it off and saves
            rule.onNodeWithContentDescription("删除", useUnmergedTree = true).performClick()
            rule.waitForText("删除确认")
            rule.tap("取消")
            rule.onNodeWithContentDescription("删除", useUnmergedTree = true).performClick()
            rule.waitForText("确定要删除该元素吗？")
            rule.tap("删除")
            assertTrue(rule.saved(t) { !it.obj("trackElements").has(id) }.obj("textElements").size() == 3)
            rule.waitFor { screen.capture().find(TRACK, poster) == null } // gone from the preview too
        }
    }
}
