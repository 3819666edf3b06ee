/*
 * Drives the 文字 panel: it adds preset stats and typed text, then styles one picked line through
 * its tabs and checks each value in poster.json. The keyboard check reads Robolectric's shadow of
 * the input method manager. The line is picked by tapping the poster at a fixed offset from its
 * centre. Weight, style, colour, alpha, border, background and the 内容 toggle are then changed. The
 * toggle's layout change is the last write the test waits for. A final check on the distance line
 * shows the others were left alone.
 */
package cn.galvadex.aviewer.poster

import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.ui.theme.C19_1
import cn.galvadex.aviewer.ui.theme.C41_1
import cn.galvadex.aviewer.ui.theme.C83_3
import cn.galvadex.aviewer.waitFor
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
class PosterTextTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun textsAreAddedFromPresetsAndTypedStyledOneByOneAndSaved() {
        rule.startApp().use { screen ->
            val t = addTrack("湖边骑行")
            rule.openPoster(t)
            val poster = screen.capture().poster()
            rule.tap("文字")
            // the input takes the focus as the content opens: the keyboard comes up to type in it
            val keyboard = shadowOf(app.getSystemService(InputMethodManager::class.java))
            // Each poll moves the test clock on by 100 ms, so time-driven work can run between
            // checks.
            rule.waitFor { rule.mainClock.advanceTimeBy(100); keyboard.isSoftInputVisible }
            // a preset adds its stat, a second tap takes it away; typed text is added as it is
            rule.tap("最快速度")
            rule.saved(t) { it.obj("textElements").has("maxSpeed") }
            // The second tap removes maxSpeed again, so the 4 counted next are the 3 starting
            // texts plus the typed one.
            rule.tap("最快速度")
            rule.onNode(hasSetTextAction()).performTextInput("我的旅程")
            rule.onNodeWithContentDescription("提交").performClick()
            val texts = rule.saved(t) { it.obj("textElements").size() == 4 }.obj("textElements")
            val typed = texts.entrySet().single { it.value.asJsonObject["text"].asString == "我的旅程" }.value.asJsonObject
            assertEquals("", typed["propertyName"].asString)
            // the duration line (300 px below the middle) is picked, then styled
            rule.onRoot().performTouchInput { click(Offset(poster.exactCenterX(), poster.exactCenterY() + 300)) }
            rule.waitFor { true }
            rule.tap("样式")
            rule.tap("加粗")
            rule.tap("斜体")
            rule.swatch(0)
            // On the first tab, slider 0 sets the text alpha, read back as 0.5.
            rule.slide(0, 0.5f)
            rule.tap("边框")
            // Under 边框, slider 0 is the thickness (2), slider 1 its alpha (1), and swatch 1 the
            // stroke colour, as the expected list pairs them.
            rule.slide(0, 2f)
            rule.slide(1, 1f)
            rule.swatch(1)
            // The second node with this text is the tab used here.
            rule.tap("背景", 1)
            rule.slide(0, 3f)
            rule.slide(1, 0.5f)
            rule.swatch(2)
            rule.tap("内容")
            // The one toggleable node switches the line to Vertical_KEY_VALUE, the value the wait
            // below keys on.
            rule.onNode(isToggleable()).performClick()
            val saved = rule.saved(t) { it.obj("textElements", "duration")["layoutDirection"].asString == "Vertical_KEY_VALUE" }
            val d = saved.obj("textElements", "duration")
            assertEquals(
                listOf(700, 1, C19_1.value.toString(), 0.5f, 2f, 1f, C41_1.value.toString(), 3f, 0.5f, C83_3.value.toString()),
                listOf(d["fontWeight"].asInt, d["fontStyle"].asInt, d["colorValue"].asString, d["alpha"].asFloat, d["strokeThickness"].asFloat,
                    d["strokeAlpha"].asFloat, d["strokeColorValue"].asString, d["textBgPadding"].asFloat, d["textBgAlpha"].asFloat, d["textBgColorValue"].asString)
            )
            // only the picked line changed
            val distance = saved.obj("textElements", "distance")
            // These are the distance line's starting values: weight 400, no stroke, horizontal
            // layout.
            assertEquals(listOf(400, 0f, "Horizontal_KEY_VALUE"), listOf(distance["fontWeight"].asInt, distance["strokeThickness"].asFloat, distance["layoutDirection"].asString))
        }
    }
}
