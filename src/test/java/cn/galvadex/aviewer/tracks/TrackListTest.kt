/*
 * Checks the track list on a tall screen. Pinned tracks come first, then year and month groups,
 * and tapping any header collapses its group. It also covers the empty first start, tracks
 * appearing live on every tab, search by name, motion type or date, and opening a track. The same
 * four tracks serve all tests. shown and tracksShown reduce the screen's texts to track names and
 * group headers, so assertions compare ordered lists or sets.
 */
package cn.galvadex.aviewer.tracks

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.MyApplication
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.screenTexts
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class TrackListTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * toped marks the track as pinned, so it is listed under 置顶.
     */
    private val spring = TrackEntity(trackName = "早春骑行", motionType = 7, startTime = LocalDateTime.of(2024, 3, 5, 8, 0), distance = 12300.0, toped = true)
    private val summer = TrackEntity(trackName = "夏日徒步", motionType = 8, startTime = LocalDateTime.of(2024, 7, 1, 8, 0), distance = 8000.0)
    private val june = TrackEntity(trackName = "初夏骑行", motionType = 7, startTime = LocalDateTime.of(2024, 6, 15, 8, 0), distance = 20000.0)
    private val winter = TrackEntity(trackName = "冬日滑雪", motionType = 10, startTime = LocalDateTime.of(2023, 12, 24, 8, 0), distance = 5000.0)
    private val all = listOf(spring, summer, june, winter)

    /**
     * Keeps screen order: track names, the pin header, and headers ending in 年 or 月.
     */
    private fun shown() = rule.screenTexts().filter { t -> all.any { it.trackName == t } || t == "置顶" || t.endsWith(" 年") || t.endsWith(" 月") }
    /**
     * As a set, order and repeated names do not count.
     */
    private fun tracksShown() = rule.screenTexts().filter { t -> all.any { it.trackName == t } }.toSet()

    @Test fun tracksArePinnedThenGroupedByYearAndMonthAndEachGroupCollapses() {
        seedTracks(*all.toTypedArray())
        rule.startApp().use {
            rule.waitForText("冬日滑雪")
            // The pinned spring ride appears only under 置顶, so there is no March 2024 group. Years
            // run newest first, and within 2024 July comes before June.
            assertEquals(listOf("置顶", "早春骑行", "2024 年", "2024 年 7 月", "夏日徒步", "2024 年 6 月", "初夏骑行", "2023 年", "2023 年 12 月", "冬日滑雪"), shown())
            rule.onNodeWithText("2024 年 6 月").performClick()
            // A collapsed month keeps its header but hides its tracks.
            rule.waitFor { shown() == listOf("置顶", "早春骑行", "2024 年", "2024 年 7 月", "夏日徒步", "2024 年 6 月", "2023 年", "2023 年 12 月", "冬日滑雪") }
            rule.onNodeWithText("2024 年").performClick()
            // A collapsed year hides all its months and their tracks.
            rule.waitFor { shown() == listOf("置顶", "早春骑行", "2024 年", "2023 年", "2023 年 12 月", "冬日滑雪") }
            rule.onNodeWithText("置顶").performClick()
            // The pin group collapses like any other.
            rule.waitFor { shown() == listOf("置顶", "2024 年", "2023 年", "2023 年 12 月", "冬日滑雪") }
            // a year opens again with its months as they were
            rule.onNodeWithText("2024 年").performClick()
            // June was collapsed before the year closed and is still collapsed, so 初夏骑行 stays
            // hidden.
            rule.waitFor { shown() == listOf("置顶", "2024 年", "2024 年 7 月", "夏日徒步", "2024 年 6 月", "2023 年", "2023 年 12 月", "冬日滑雪") }
        }
    }

    @Test fun theFirstStartShowsTheEmptyHintsAndTheTabsShowTracksAsThumbnailsListAndCalendar() {
        rule.startApp().use {
            // The list tab and the thumbnail tab each have their own empty hint.
            rule.waitForText("没有轨迹")
            rule.tab(1)
            rule.waitForText("暂无轨迹")
            // tracks arriving (as an import or a recording writes them) show up on every tab
            val db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext<MyApplication>())
            // Written straight into the database while the app runs, so the tabs must pick the
            // rows up by themselves.
            runBlocking { db.trackDao().insertAll(all) }
            rule.waitFor { tracksShown() == all.map { it.trackName }.toSet() }
            // Thumbnail label: start as yyyy.MM.dd HH:mm, two spaces, then the distance in km, so
            // 20000 m shows as 20.0 (km).
            rule.waitForText("2024.06.15 08:00  20.0 (km)")
            rule.tab(0)
            // Waits until both hold: every track is listed and the empty hint has gone.
            rule.waitFor { tracksShown() == all.map { it.trackName }.toSet() && rule.onAllNodesWithText("暂无轨迹").fetchSemanticsNodes().isEmpty() }
            rule.tab(2)
            val now = java.time.LocalDate.now()
            // The calendar opens on today's month, which holds none of these tracks.
            rule.waitForText("${now.year} 年 ${now.monthValue} 月")
        }
    }

    @Test fun searchMatchesTheNameTheMotionTypeOrTheDate() {
        seedTracks(*all.toTypedArray())
        rule.startApp().use {
            rule.waitForText("冬日滑雪")
            // The search field is found by its 搜索 text.
            rule.onNodeWithText("搜索").performTextInput("徒步")
            rule.waitFor { tracksShown() == setOf("夏日徒步") }
            // A number matches the motion type: only the ski track has type 10.
            rule.onNodeWithText("徒步").performTextReplacement("10")   // ski is motion type 10
            rule.waitFor { tracksShown() == setOf("冬日滑雪") }
            // A date typed as yyyy.MM matches June 2024 only.
            rule.onNodeWithText("10").performTextReplacement("2024.06")
            rule.waitFor { tracksShown() == setOf("初夏骑行") }
            // An empty query brings every track back.
            rule.onNodeWithText("2024.06").performTextReplacement("")
            rule.waitFor { tracksShown() == all.map { it.trackName }.toSet() }
        }
    }

    @Test fun tappingATrackOpensItsView() {
        seedTracks(*all.toTypedArray())
        rule.startApp().use { scenario ->
            rule.onNodeWithText("初夏骑行").performClick()
            // Polled, since the track view opens asynchronously after the tap.
            rule.waitFor { scenario.openedTrack() == june.uuid }
        }
    }
}
