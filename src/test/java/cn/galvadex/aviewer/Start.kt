package cn.galvadex.aviewer

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.galvadex.aviewer.config.SysConfig
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.ai.DeepSeekStub
import stubs.appserver.AppServer
import java.io.File

/**
 * The program's start: MainActivity launched under Robolectric, through MyApplication and Hilt.
 * Prints the texts on the screen and saves a screenshot to target/screen.png; with
 * -Dtaps="text1,text2" it then taps each text in turn and does the same after each (screen-1.png, ...).
 * Run: mvn -B -q test -Dtest=Start [-Dtaps=...]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    private val appServer = AppServer().also { SysConfig.appServerUrl = it.url } // app server stand-in, stubs/appserver
    private val aiService = DeepSeekStub().start().also { SysConfig.aiChatUrl = it.url } // AI service stand-in, stubs/ai
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        show("screen")
        System.getProperty("taps").orEmpty().split(',').filter { it.isNotBlank() }.forEachIndexed { i, text ->
            println("== Tap: $text")
            rule.onNodeWithText(text.trim()).performClick()
            show("screen-${i + 1}")
        }
    }

    private fun show(name: String) {
        rule.waitFor { true }
        println("== Screen texts")
        rule.screenTexts().forEach { println(it) }
        val file = screenshot(rule.activity, File("target/$name.png"))
        println("== Screenshot: ${file.absolutePath}")
    }
}
