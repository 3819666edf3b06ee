/*
 * Checks under Robolectric that agreeing once is remembered. The first launch goes through
 * startApp, which resets app state and taps the agreement. A second launch in the same test must
 * then reach the track list with no agreement button.
 */
package cn.galvadex.aviewer

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun firstStartAsksToAgreeAndASecondStartGoesStraightToTheTrackList() {
        rule.startApp().use {
            // startApp() returns once the track list has cleared the first-open flag
            rule.waitForText("没有轨迹")
        }
        // There is no reset before this launch, so the first-open flag saved by the run above is
        // what skips the agreement screen.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("没有轨迹")
            rule.onAllNodesWithText("我已阅读并同意").assertCountEquals(0)
        }
    }
}
