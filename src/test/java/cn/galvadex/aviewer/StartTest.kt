package cn.galvadex.aviewer

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.modules.settings.AppSettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun firstStartAsksToAgreeAndASecondStartGoesStraightToTheTrackList() {
        rule.startApp().use {
            rule.waitForText("没有轨迹")
            // the track list clears the first-open flag once its first-open import is done
            val settings = AppSettingsManager(ApplicationProvider.getApplicationContext()).appSettings
            val cleared = CoroutineScope(Dispatchers.IO).async { settings.first { !it.isFirstOpen } }
            rule.waitFor { cleared.isCompleted }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("没有轨迹")
            rule.onAllNodesWithText("我已阅读并同意").assertCountEquals(0)
        }
    }
}
