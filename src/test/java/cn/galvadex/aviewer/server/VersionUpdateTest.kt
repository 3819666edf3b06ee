/*
 * Robolectric tests of the in-app update flow. A stub server advertises a version and its APK, the
 * app downloads the APK silently on the first start, and it offers the APK on the next start. Each
 * test must call serve before its first launch: serve creates the server that stopServer closes
 * and sets SysConfig.appServerUrl. The served APK lives in the temporary folder. Robolectric's
 * DownloadManager only records requests, so runDownloads fetches each one and marks it successful.
 * The app then records the download in version_update_prefs, which the tests read together with
 * started intents and dialog texts.
 */
package cn.galvadex.aviewer.server

import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadow.api.Shadow
import stubs.appserver.AppServer

@RunWith(RobolectricTestRunner::class)
class VersionUpdateTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val defaultUrl = SysConfig.appServerUrl
    /**
     * Set only through serve, and stopServer reads it, so every test must call serve.
     */
    private lateinit var server: AppServer
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val downloads get() = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private val prefs get() = app.getSharedPreferences("version_update_prefs", Context.MODE_PRIVATE)

    /**
     * The temp file's text names the version, so a later byte comparison proves the installed APK
     * is this one.
     */
    private fun serve(versionCode: Int, versionName: String, force: Boolean = false) {
        val apk = tmp.newFile().apply { writeText("apk of $versionName") }
        server = AppServer(versionCode, versionName, "修复问题", force, apk)
        SysConfig.appServerUrl = server.url
    }

    @After fun stopServer() {
        server.close()
        SysConfig.appServerUrl = defaultUrl
    }

    /** Plays the DownloadManager's host: fetches each enqueued URL into its destination, marks it done. */
    private fun runDownloads(): Int {
        // Every row the query returns is handled, whatever its status, and each handled row counts
        // once.
        var count = 0
        downloads.query(DownloadManager.Query()).use { c ->
            while (c.moveToNext()) {
                val id = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
                // COLUMN_LOCAL_URI is the file destination set by the app's request; the !! fails
                // the test if the request set none.
                val dest = File(Uri.parse(c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).path!!)
                // The bytes come over HTTP from the stub, at the URL the app enqueued.
                dest.writeBytes(URL(c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))).readBytes())
                // The status is kept on the shadowed request, so it is set there for the app's
                // next query to see the download as successful.
                val request = Shadow.extract<ShadowDownloadManager>(downloads).getRequest(id)
                shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
                count++
            }
        }
        return count
    }

    /** First start with a newer version on the server: silent download, saved once complete. */
    private fun downloadOnFirstStart() {
        rule.startApp().use {
            // Exactly one request must be enqueued, and no update prompt may show on this first
            // start.
            rule.waitFor { shadowOf(downloads).requestCount == 1 }
            rule.onAllNodesWithText("发现新版本", substring = true).assertCountEquals(0)
            assertEquals(1, runDownloads())
            // The wait checks for 2 because both callers pass versionCode 2 to serve.
            rule.waitFor { prefs.getInt("downloaded_version_code", -1) == 2 }
        }
    }

    @Test fun newerVersionDownloadsSilentlyAndIsInstalledOnTheNextStart() {
        serve(2, "1.1.0")
        downloadOnFirstStart()
        // A second launch, with the download now recorded in prefs, must show the update prompt.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForText("发现新版本 1.1.0")
            rule.onNodeWithText("马上安装").performClick()
            // no install permission yet: its settings page is asked for, the user allows it there
            rule.waitForText("需要安装权限")
            // the title is drawn in the text's colour, not the dialog's own
            fun colour(text: String) = mutableListOf<TextLayoutResult>().also { found ->
                rule.onNodeWithText(text, substring = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(found) }
            }.single().layoutInput.style.color
            assertEquals(colour("为了安装新版本应用"), colour("需要安装权限"))
            // An activity is registered for the unknown-sources settings intent, so the app's
            // request for that page can resolve.
            val settingsPage = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${app.packageName}"))
            shadowOf(app.packageManager).addResolveInfoForIntent(settingsPage, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "UnknownSources" }
            })
            rule.onNodeWithText("去设置").performClick()
            scenario.onActivity { activity ->
                val asked = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.action)
                // The permission is granted before the result is delivered, and the result code is
                // RESULT_CANCELED. The install that follows therefore depends on the permission,
                // not on the result code.
                shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
                shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
            }
            rule.waitFor { true }
            // the package installer gets the downloaded APK through the app's FileProvider
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The authority is the package name plus .fileprovider, and the path is apk/AViewer_
            // plus the versionName plus .apk.
            assertEquals("content://${app.packageName}.fileprovider/apk/AViewer_1.1.0.apk", install.data.toString())
            // The saved path must hold exactly the bytes serve wrote.
            assertArrayEquals("apk of 1.1.0".toByteArray(), File(prefs.getString("downloaded_apk_path", null)!!).readBytes())
        }
    }

    /**
     * With force set, the prompt has no 稍后再说 button, and a back press must finish the activity.
     */
    @Test fun forcedUpdateClosesTheAppWhenItsPromptIsDismissed() {
        serve(2, "1.1.0", force = true)
        downloadOnFirstStart()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForText("发现新版本 1.1.0")
            rule.onAllNodesWithText("稍后再说").assertCountEquals(0)
            // Unlike pressBack, pressBackUnconditionally does not throw when the back press closes
            // the app.
            Espresso.pressBackUnconditionally()
            rule.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test fun versionNotNewerThanTheAppsDoesNothing() {
        // the app's own version is versionCode 1 (the manifest's)
        serve(1, "1.0.0")
        rule.startApp().use {
            // The test waits for at least two version checks and then a second more, so any
            // download the app starts has had time to be requested before zero is asserted.
            rule.waitFor { server.versionChecks.size >= 2 }
            Thread.sleep(1000)
            rule.waitForText("没有轨迹")
            assertEquals(0, shadowOf(downloads).requestCount)
        }
        // nor is a downloaded APK of such a version offered
        val apk = tmp.newFile("AViewer_1.0.0.apk")
        // commit writes synchronously, so the record is in place before the next launch reads it;
        // version 1 equals the app's own, so no prompt may appear.
        prefs.edit().putInt("downloaded_version_code", 1).putString("downloaded_apk_path", apk.path).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("没有轨迹")
            rule.onAllNodesWithText("发现新版本", substring = true).assertCountEquals(0)
        }
    }
}
