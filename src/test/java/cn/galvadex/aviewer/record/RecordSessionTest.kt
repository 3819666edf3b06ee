package cn.galvadex.aviewer.record

import android.app.job.JobScheduler
import android.content.Context
import android.util.Base64
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.utils.AppStateDetector
import cn.galvadex.aviewer.utils.location.LocationService
import cn.galvadex.aviewer.utils.location.RestartLocationJobService
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.io.File
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Leaving a recording, and a recording that outlives its process (restart, continue or start new). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [RecordingWebView::class])
class RecordSessionTest {
    @get:Rule val rule = createEmptyComposeRule()

    /** Other tests in this JVM start as a fresh process too. */
    @After fun noRecordingLeft() = processDeath()

    @Before fun freshDevice() {
        processDeath()
        shadowOf(app).grantPermissions(*LOCATION_PERMISSIONS)
    }

    private fun back(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /** The app-state listeners registered now; the recording screen's own goes when the screen does. */
    private fun appStateListeners() =
        (AppStateDetector::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(null) as Set<*>).size

    @Test fun leavingKeepsRecordingAndEndAndLeaveStopsIt() {
        rule.startApp().use { scenario ->
            val listeners = appStateListeners()
            rule.startRecording(scenario)
            val id = rule.recordingRow().uuid
            rule.walk(10)
            back(scenario)
            rule.tap("确认")
            rule.waitForText("搜索")
            assertEquals(listeners, appStateListeners())
            // still recording from the track list
            rule.walk(12, from = 10)
            assertTrue(LocationService.isRecording())
            assertEquals(11, points(id).size)
            // the add button goes straight back to it (route addTrackScreen/0//): same track
            rule.tapAddButton()
            rule.onRecordingScreen(scenario)
            rule.waitFor { sent("historyTrack").isNotEmpty() }
            // the map is put at the current fix (lon, lat, alt, heading)
            assertTrue("\"${step(21).longitude},30.0,100.0,90.0\"" in sent("locate").last())
            assertEquals(listOf(id), tracks().filter { it.recording }.map { it.uuid })
            back(scenario)
            rule.tap("结束并离开")
            runServices()
            assertFalse(LocationService.isRecording())
            assertTrue(runningService == null)
            rule.waitForText("搜索")
        }
    }

    /**
     * Records a while, then the user swipes the app away and its process dies. [processLifecycle]:
     * first do what the device does at process start (the manifest's androidx.startup provider),
     * so that the process lifecycle the app watches runs (once per JVM: it is a singleton).
     */
    private fun recordThenDie(processLifecycle: Boolean = false): UUID {
        lateinit var id: UUID
        if (processLifecycle) {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        }
        rule.startApp().use { scenario ->
            rule.startRecording(scenario)
            id = rule.recordingRow().uuid
            rule.walk(22)

            runningService!!.onTaskRemoved(null)
        }
        // the process goes to the background (the app's GPX state is saved on the way)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        processDeath()
        return id
    }

    /** The restart job brings the service back; then the app is opened again. */
    private fun restart(): ActivityScenario<MainActivity> {
        val jobs = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs
        assertEquals(RestartLocationJobService::class.java.name, jobs.single { it.id == 1001 }.service.className)
        Robolectric.buildService(RestartLocationJobService::class.java).create().get().onStartJob(null)
        assertTrue(LocationService.isRecording())
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("搜索")
        return scenario
    }

    @Test fun aRestartedRecordingIsRestoredAndContinued() {
        val id = recordThenDie(processLifecycle = true)
        val state = app.getSharedPreferences("GpxState", Context.MODE_PRIVATE).getString("state", "")!!
        val saved = Base64.decode(state, Base64.DEFAULT)
        // the parcel keeps the id as UTF-16 on a device, as modified UTF-8 under Robolectric
        assertTrue(listOf(Charsets.UTF_16LE, Charsets.ISO_8859_1).any { id.toString() in String(saved, it) })
        restart().use { scenario ->
            // MainActivity asks the service to restore the GPX state
            val restore = runServices().single { it.action == LocationService.ACTION_RESTORE_STATE }
            assertTrue(restore.getBooleanExtra("RESTARTED", false))
            rule.startRecording(scenario)
            // the open track is offered: continue it
            rule.waitForText("存在未关闭的轨迹")
            rule.tap("继续上一条轨迹")
            // its points so far go to the map, and the new ones to its file
            rule.waitFor { sent("historyTrack").isNotEmpty() }
            assertTrue("${step(19).longitude}" in sent("historyTrack").last())
            rule.walk(25, from = 22)
            assertTrue(points(id).size > 11)
            assertEquals(T0 + 41 * 2000L, points(id).last().split(",")[2].toLong())
            assertEquals(listOf(id), tracks().filter { it.recording }.map { it.uuid })
        }
    }

    @Test fun anUnclosedTrackCanBeClosedForANewOne() {
        val id = recordThenDie()
        restart().use { scenario ->
            runServices()
            rule.startRecording(scenario)
            rule.tap("开启新轨迹")
            rule.waitFor { track(id)?.recording == false }
            assertTrue(File(itp(id).parent, "$id.svg").exists())
            val next = rule.recordingRow()
            assertTrue(next.uuid != id)
            rule.walk(25, from = 22)
            assertEquals(11, points(id).size)
            assertTrue(points(next.uuid).isNotEmpty())
        }
    }
}
