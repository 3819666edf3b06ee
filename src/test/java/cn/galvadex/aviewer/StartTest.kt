package cn.galvadex.aviewer

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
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
            // the track list clears the first-open flag once its first-open import is done; the
            // file is read rather than the DataStore, whose reads would race the app's write
            val store = File(ApplicationProvider.getApplicationContext<MyApplication>().filesDir, "datastore/settings.preferences_pb")
            rule.waitFor { store.exists() && "is_first_open" in store.readText(Charsets.ISO_8859_1) }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("没有轨迹")
            rule.onAllNodesWithText("我已阅读并同意").assertCountEquals(0)
        }
    }
}
