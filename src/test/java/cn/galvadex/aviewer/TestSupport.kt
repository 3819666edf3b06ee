package cn.galvadex.aviewer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import android.content.Context
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.data.database.AppDatabase
import java.io.File

/**
 * Lets the main looper and the background work run until [done], for at most [timeoutMs].
 * (compose's own waitUntil doesn't drain the main looper's messages under Robolectric.)
 */
fun ComposeTestRule.waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(50)
        waitForIdle()
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Robolectric gives each test fresh app data folders but keeps the app's static singletons for the
 * whole JVM: this drops those that hold app data (the DataStores, the Room instance), so that each
 * test starts as a fresh install. startApp() calls it; other tests call it before they start.
 */
fun resetAppState() {
    listOf(
        "cn.galvadex.aviewer.modules.settings.AppSettingsManagerKt" to "settingsDataStore\$delegate",
        "cn.galvadex.aviewer.data.repository.UserRepositoryKt" to "userDataStore\$delegate",
    ).forEach { (owner, name) ->
        val delegate = Class.forName(owner).getDeclaredField(name).apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/**
 * Starts the app as a user does on a first start: agrees, and lands on the track list. It returns
 * once the track list's first-open work is done and the flag is on disk (the file is read rather
 * than the DataStore, whose reads would race the app's write): clearing the flag rebuilds the
 * navigation, which would drop a screen opened before. A test that seeds the app's data first
 * resets it itself and passes [reset] false.
 */
fun ComposeTestRule.startApp(reset: Boolean = true): ActivityScenario<MainActivity> {
    if (reset) resetAppState()
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    waitForText("我已阅读并同意")
    onNodeWithText("我已阅读并同意").performClick()
    waitForText("搜索")
    val store = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "datastore/settings.preferences_pb")
    waitFor { store.exists() && "is_first_open" in store.readText(Charsets.ISO_8859_1) }
    return scenario
}

/** Every text on the screen, in tree order. */
fun ComposeTestRule.screenTexts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(n: SemanticsNode) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
        n.children.forEach { walk(it) }
    }
    walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
    return out
}

/** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
fun screenshot(activity: Activity, file: File): File {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
