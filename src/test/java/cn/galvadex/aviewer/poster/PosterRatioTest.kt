/*
 * Taps each ratio button in the 比例 panel and checks that both the saved posterScaleRatio and the
 * drawn poster's width over height match it. 全屏 expects 360/780, the configured screen's width
 * over height in dp. A ratio above 1 is expected to span the screen width. The others are expected
 * to be as tall as the 3:4 area captured before any tap.
 */
package cn.galvadex.aviewer.poster

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import cn.galvadex.aviewer.startApp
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
class PosterRatioTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun mediaScaleSetsTheRatioAWidePosterFillsTheWidthATallOneTheHeight() {
        rule.startApp().use { screen ->
            val t = addTrack("湖边骑行")
            rule.openPoster(t)
            rule.tap("比例")
            val area = screen.capture().poster() // 3:4 in the preview area
            for ((button, ratio) in listOf("16:9" to 16f / 9, "9:16" to 9f / 16, "全屏" to 360f / 780)) {
                rule.tap(button)
                rule.saved(t) { it["posterScaleRatio"].asFloat == ratio }
                // A tolerance of 0.01 means that for 16:9, about 1.778, a drawn ratio from 1.768
                // to 1.788 passes.
                rule.waitFor { screen.capture().poster().let { Math.abs(it.width().toFloat() / it.height() - ratio) < 0.01f } }
                val poster = screen.capture().poster()
                if (ratio > 1) assertEquals(button, screen.capture().width.toFloat(), poster.width().toFloat(), 8f) // edge to edge, in a 1 dp border
                else assertEquals(button, area.height().toFloat(), poster.height().toFloat(), 8f) // as tall as the area
            }
        }
    }
}
