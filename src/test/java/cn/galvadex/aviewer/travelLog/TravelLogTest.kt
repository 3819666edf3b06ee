/*
 * Drives the map's travel log panel and its AI writer against a local AI stub from stubs.ai,
 * checking the travel log row and the clipboard. The stub starts when each test instance is
 * created, and its url goes into SysConfig.aiChatUrl before every test. Each test inserts the
 * track after startApp, then navigates with the helpers. openLog opens the track if the map is not
 * shown and picks the log from the map's more menu. openAi continues to the AI writer, and
 * setAiKey enters a key through settings. Text-less buttons are picked by position in
 * iconButtons(), so these tests depend on the order of those buttons.
 */
package cn.galvadex.aviewer.travelLog

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.io.File
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.ai.DeepSeekStub

/**
 * The travel log panel and the AI-written log, opened from a track's map menu, with the AI service
 * stand-in (stubs/ai) in place of DeepSeek.
 */
@RunWith(RobolectricTestRunner::class)
class TravelLogTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * JUnit 4 creates a new instance for each test, so each test gets its own running stub.
     */
    private val ai = DeepSeekStub().start()

    @Before fun pointAtTheStandIn() { SysConfig.aiChatUrl = ai.url }
    @After fun stopTheStandIn() = ai.stop()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val db get() = AppDatabase.getDatabase(context)
    private val start = LocalDateTime.of(2024, 5, 1, 8, 0)
    private val track = TrackEntity(
        trackName = "西湖徒步", motionType = 8, startTime = start, endTime = start.plusHours(3),
        distance = 12345.0, recording = false,
    )

    @Test fun logShowsTheTrackSummaryKeepsEverySavedEditAndCopies() {
        rule.startApp().use {
            runBlocking { db.trackDao().insert(track) }
            openLog()
            // 3 hours is shown as 03:00:00, and 12345 m is rounded to 12.3 km.
            rule.waitForText("历时 03:00:00，徒步 12.3 km。")

            // each edit is saved, also a second one in the same panel and one after reopening it
            edit("清晨出发。")
            edit("清晨出发，绕湖一圈。")
            rule.waitFor { savedLog() == "清晨出发，绕湖一圈。" }
            // The second-to-last icon button closes the panel, so the next openLog reopens it.
            iconButtons().let { it[it.size - 2] }.performClick()
            openLog()
            rule.waitForText("清晨出发，绕湖一圈。")
            edit("清晨出发，绕湖一圈，断桥看荷花。")
            rule.waitFor { savedLog() == "清晨出发，绕湖一圈，断桥看荷花。" }

            // The last icon button opens the panel's own more menu, which holds copy.
            iconButtons().last().performClick()
            rule.onNodeWithText("复制").performClick()
            rule.waitFor { ShadowToast.getTextOfLatestToast() == "已复制行程日志。" }
            val clipboard = context.getSystemService(ClipboardManager::class.java)!!
            assertEquals("清晨出发，绕湖一圈，断桥看荷花。", clipboard.primaryClip!!.getItemAt(0).text)
        }
    }

    @Test fun aiLogIsWrittenByTheServiceFromTheTrackLabelsAndChosenWordsAndGoesIntoTheLog() {
        rule.startApp().use { app ->
            runBlocking {
                db.trackDao().insert(track)
                // The expense of 12.5 and the label text must show up in the generated log.
                db.travelLabelDao().insert(TravelLabelEntity(trackId = track.uuid, lat = 30.26, lng = 120.15, content = "断桥残雪", expense = 12.5))
            }
            setAiKey(app, "sk-walker")
            openAi()
            // the track's label and the words from the AI settings; "不要太文艺" is dropped
            rule.onNodeWithText("断桥残雪").assertExists()
            rule.onNodeWithText("自然生动").assertExists()
            // Expands the one prompt word that is hidden.
            rule.onNodeWithText("展开更多 (1 个)").performClick()
            // Tapping a chosen word deselects it, so it is left out of the request.
            rule.onNodeWithText("不要太文艺").performClick()
            rule.onNodeWithText("生成").performClick()
            // Generation is only posted after this clock advance.
            rule.mainClock.advanceTimeBy(200) // the panel waits 100 ms (compose's clock) before it posts
            rule.waitForText("交通方式：徒步", substring = true)
            // Reads the Text property from the unmerged tree and joins its parts into one string.
            val answer = rule.onNodeWithText("交通方式：徒步", substring = true, useUnmergedTree = true).fetchSemanticsNode()
                .config[SemanticsProperties.Text].joinToString()
            assertTrue(answer, answer.startsWith("🌟 2024.05.01 🌟"))
            assertTrue(answer, "见闻所想：断桥残雪" in answer && "消费：12.5" in answer && "里程：12345.0m" in answer)
            assertTrue(answer, "自然生动" in answer && "不要太文艺" !in answer)

            // confirmed, the text is handed to the log's editor and saved with OK
            rule.onNodeWithContentDescription("确定").performClick()
            // Two confirms: the first closes the AI dialog, and the second saves the editor that
            // received the text.
            rule.onNodeWithContentDescription("Confirm").performClick()
            rule.waitFor { savedLog() == answer }
        }
    }

    @Test fun aiLogShowsWhyTheServiceRefusedWithoutAKeyOrWithoutBalance() {
        // This key is registered with zero balance. The first attempt sends no key at all and gets
        // 401.
        ai.balance("sk-broke", 0)
        rule.startApp().use { app ->
            runBlocking { db.trackDao().insert(track) }
            openAi()
            rule.onNodeWithText("生成").performClick()
            rule.mainClock.advanceTimeBy(200)
            rule.waitForText("API 请求失败，状态码：401", substring = true)

            rule.onNodeWithContentDescription("关闭").performClick()
            iconButtons().let { it[it.size - 2] }.performClick()
            // Back out of the map to the track list, where settings can be reached.
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            setAiKey(app, "sk-broke")
            openAi()
            rule.onNodeWithText("生成").performClick()
            rule.mainClock.advanceTimeBy(200)
            // With a key but no balance, the error message changes.
            rule.waitForText("余额不足")
        }
    }

    private fun savedLog() = runBlocking { db.travelLogDao().getData(track.uuid) }?.logContent

    /** Types the key on the AI settings screen, reached from the track list's settings. */
    private fun setAiKey(app: ActivityScenario<MainActivity>, key: String) {
        // a first start resets the navigation once its first-open import is done (see StartTest)
        val store = File(context.filesDir, "datastore/settings.preferences_pb")
        // Waits until the preferences file holds is_first_open, so the navigation reset after the
        // first import cannot undo the trip into settings. The file is read as ISO-8859-1 because
        // it is binary.
        rule.waitFor { store.exists() && "is_first_open" in store.readText(Charsets.ISO_8859_1) }
        rule.onNodeWithContentDescription("设置").performClick()
        rule.waitForText("地图及定位")
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("AI 助手"))
        rule.onNodeWithText("AI 助手").performClick()
        rule.waitForText("设置 AI 助手")
        rule.onNode(hasSetTextAction() and hasText("API Key")).performTextReplacement(key)
        // Two back presses leave the AI screen and the settings screen. The search box then shows
        // the track list.
        repeat(2) { app.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
        rule.waitForText("搜索")
    }

    private fun openAi() {
        openLog()
        rule.waitForText("历时", substring = true)
        iconButtons().last().performClick()
        rule.onNodeWithText("AI创作").performClick()
        rule.waitForText("标签和提示词")
    }

    /** The icon buttons that show no text (the map's and the panels' back, close and more buttons). */
    private fun iconButtons(): List<SemanticsNodeInteraction> {
        // Matches clickable nodes with an empty content description and lists them by index.
        val all = rule.onAllNodes(hasClickAction() and hasContentDescription(""))
        return List(all.fetchSemanticsNodes().size) { all[it] }
    }

    /** From the track list: opens the track, then "行程日志" in the map's more menu. */
    private fun openLog() {
        // The locate button exists only on the map, so the track is opened only when the map is
        // not already showing.
        if (rule.onAllNodes(hasContentDescription("定位")).fetchSemanticsNodes().isEmpty()) {
            rule.waitForText(track.trackName)
            rule.onNodeWithText(track.trackName).performClick()
            rule.waitFor { rule.onAllNodes(hasContentDescription("定位")).fetchSemanticsNodes().isNotEmpty() }
        }
        // Index 1 is the map's more button.
        iconButtons()[1].performClick()
        rule.waitForText("行程日志")
        rule.onNodeWithText("行程日志").performClick()
    }

    private fun edit(text: String) {
        // Edit is reached through the panel's more menu. The text replaces the whole field and is
        // saved with Confirm.
        iconButtons().last().performClick()
        rule.onNodeWithText("编辑").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        rule.onNodeWithContentDescription("Confirm").performClick()
        rule.waitForText(text)
    }
}
