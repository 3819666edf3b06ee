/*
 * Drives the AI assistant settings screen and checks what ends up in the stored settings. The API
 * key must be saved both when its box loses focus and when the screen is left while the box still
 * has focus. Prompt words are appended to and removed from a stored JSON list. Finally the test
 * reopens the screen, where the saved key and word list must show again.
 */
package cn.galvadex.aviewer.settings

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone wide enough for the prompt box and its button
class AISettingsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Finds the one editable node whose text matches the label, so each box is found by its label.
     */
    private fun box(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    @Test fun theKeyIsSavedOnBlurAndOnLeavingAndPromptWordsAreAddedAndRemoved() {
        rule.startApp().use {
            rule.openSettings()
            rule.scrollTo("AI 助手")
            rule.onNodeWithText("AI 助手").performClick()
            rule.waitForText("设置 AI 助手")
            rule.waitForText("提示词列表 (2 个)") // the default words

            box("API Key").performClick()
            box("API Key").performTextReplacement("sk-first")
            // Clicking the prompt box moves focus out of the key box, and that blur is what must
            // save sk-first.
            box("提示词").performClick()
            box("提示词").performTextReplacement("写得简短")
            rule.onNodeWithText("添加").performClick() // adds the word and clears the focus
            rule.waitFor { storedSettings()["ai_api_key"] == "sk-first" }
            // The list grows from the two defaults to three, with the new word last.
            rule.waitFor { storedSettings()["ai_words"] == """["自然生动","不要太文艺","写得简短"]""" }

            // Index 1 is the second delete button, the one for 不要太文艺, which the next wait confirms
            // is gone.
            rule.onAllNodesWithContentDescription("删除")[1].performClick()
            rule.waitFor { storedSettings()["ai_words"] == """["自然生动","写得简短"]""" }
            rule.waitForText("提示词列表 (2 个)")

            box("API Key").performClick()
            box("API Key").performTextReplacement("sk-second")
            rule.onNodeWithContentDescription("Back").performClick() // leaves with the box still focused
            rule.waitForText("地图及定位")
            // The key typed last must be saved even though it never lost focus on this screen.
            rule.waitFor { storedSettings()["ai_api_key"] == "sk-second" }

            rule.onNodeWithText("AI 助手").performClick()
            rule.waitForText("sk-second")
            rule.onNodeWithText("写得简短").assertExists()
            rule.onAllNodesWithText("不要太文艺").assertCountEquals(0)
        }
    }
}
