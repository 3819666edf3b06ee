/*
 * Checks the calendar tab. Day cells open a day's only track directly, or a chooser when the day
 * has several. The month grid pages by vertical drags, skipping months with no tracks unless that
 * setting is switched off. Tracks are dated relative to today, so the grid opens on the month that
 * holds them. shownMonth follows each page turn because drag finds the grid by the header of the
 * month on screen.
 */
package cn.galvadex.aviewer.tracks

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class CalendarTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Pinning to the 15th keeps day 16 (the ride) and day 17 (the empty check) in the same month,
     * whatever today is.
     */
    private val month = LocalDate.now().withDayOfMonth(15)
    private val earlier = month.minusMonths(3)
    /**
     * Every test track has motion type 9 and starts on the hour, at 08:00 unless another hour is
     * given.
     */
    private fun day(date: LocalDate, name: String, hour: Int = 8) = TrackEntity(trackName = name, motionType = 9, startTime = date.atTime(hour, 0))
    private val morning = day(month, "晨跑")
    private val evening = day(month, "夜跑", 20)
    private val ride = day(month.plusDays(1), "骑行")
    private val ski = day(earlier, "滑雪")

    private fun header(date: LocalDate) = "${date.year} 年 ${date.monthValue} 月"

    /** Drags the month grid down (to earlier months) or up, further than the 15 % it needs. */
    private fun drag(down: Boolean) = rule.onNodeWithText(header(shownMonth)).performTouchInput {
        // Drags 600 px over 300 ms from the header's centre; the sign of the offset picks the
        // direction.
        swipe(center, center + Offset(0f, if (down) 600f else -600f), 300)
    }
    private var shownMonth = month

    /**
     * shownMonth must change only after the drag, because drag reads it to find the header it
     * starts from.
     */
    private fun page(down: Boolean, to: LocalDate) {
        drag(down)
        shownMonth = to
        rule.waitForText(header(to))
    }

    @Test fun dayCellsShowTheirTracksAndOpenOneOrChooseAmongSeveral() {
        seedTracks(morning, evening, ride, ski)
        rule.startApp().use { scenario ->
            rule.tab(2)
            rule.waitForText(header(month))
            // The 15th holds two tracks, so its cell is clickable, while the 17th has none and is
            // not.
            rule.onNodeWithText("15").assertHasClickAction()
            rule.onNodeWithText("17").assertHasNoClickAction()   // no track that day
            rule.onNodeWithText("16").performClick()
            // The 16th holds only the ride, so one tap opens it without a chooser.
            rule.waitFor { scenario.openedTrack() == ride.uuid }

            // After back, the list's search field is awaited, and the calendar tab has to be
            // picked again.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForText("搜索")
            rule.tab(2)
            // Two tracks on the 15th, so a chooser titled 选择轨迹 lists them.
            rule.onNodeWithText("15").performClick()
            rule.waitForText("选择轨迹")
            rule.waitForText("晨跑")
            rule.onNodeWithText("夜跑").performClick()
            rule.waitFor { scenario.openedTrack() == evening.uuid }
        }
    }

    @Test fun monthsPageBySwipingAndSkipEmptyMonthsUnlessTheSettingIsOff() {
        seedTracks(morning, ski)
        rule.startApp().use {
            rule.tab(2)
            rule.waitForText(header(month))
            // With skipping on, one drag goes straight from the current month to three months
            // back.
            page(down = true, to = earlier)          // the two months between have no tracks
            page(down = false, to = month)
            rule.onNodeWithContentDescription("设置").performClick()
            rule.waitForText("在日历中跳过空月份")
            // the settings list is flat: the item's switch is the first one after its title
            val title = rule.onNodeWithText("在日历中跳过空月份").fetchSemanticsNode()
            val items = title.parent!!.children
            // From the title, the first later sibling that carries a toggleable state is taken as
            // the switch.
            val switch = items.drop(items.indexOfFirst { n -> n.id == title.id }).first { n -> n.config.contains(SemanticsProperties.ToggleableState) }
            val switchNode = rule.onNode(SemanticsMatcher("its switch") { n -> n.id == switch.id })
            switchNode.performScrollTo().performClick()
            // the switch shows what the settings store holds: off once the change is stored
            rule.waitFor { switchNode.fetchSemanticsNode().config[SemanticsProperties.ToggleableState] == ToggleableState.Off }
            it.onActivity { a -> a.onBackPressedDispatcher.onBackPressed() }
            rule.waitForText("搜索")
            rule.tab(2)
            rule.waitForText(header(month))
            // With skipping off, each drag moves exactly one month, landing on the empty months in
            // between.
            page(down = true, to = month.minusMonths(1))
            page(down = true, to = month.minusMonths(2))
        }
    }
}
