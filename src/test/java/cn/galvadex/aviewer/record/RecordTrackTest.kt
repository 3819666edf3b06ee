package cn.galvadex.aviewer.record

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.Lifecycle
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.utils.BarometerListener
import cn.galvadex.aviewer.utils.location.GpxUtils
import cn.galvadex.aviewer.utils.location.LocationService
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

/** Starting a recording, GPS fixes into a track, and the stop panel's save / discard. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [RecordingWebView::class])
class RecordTrackTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun freshDevice() = processDeath()

    /** Other tests in this JVM start as a fresh process too. */
    @After fun noRecordingLeft() = processDeath()

    @Test fun theAddButtonAsksForLocationExplainsAndRecordsInTheForeground() {
        rule.startApp().use { scenario ->
            rule.tapAddButton()
            rule.tap("徒步")
            val activity = activity(scenario)
            // the recording screen asks for location; the user refuses
            rule.waitFor { shadowOf(activity).lastRequestedPermission != null }
            val ask = shadowOf(activity).lastRequestedPermission
            assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in ask.requestedPermissions)
            activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            // it explains, and offers the app's settings page
            rule.tap("去设置")
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
            assertFalse(LocationService.isRecording())
            // location granted there; back in the app the recording starts, and it asks for
            // background location, then notifications
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION)
            rule.mainClock.autoAdvance = false
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            val asked = mutableListOf(ask)  // each new ask, frame by frame
            val until = System.currentTimeMillis() + 10_000  // an ask may wait on work off the main thread
            while (asked.size < 3 && System.currentTimeMillis() < until) {
                rule.mainClock.advanceTimeByFrame()
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(activity).lastRequestedPermission.let { if (it !== asked.last()) asked += it }
            }
            rule.mainClock.autoAdvance = true
            assertTrue(LocationService.isRecording())
            assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS),
                asked.drop(1).flatMap { it.requestedPermissions.toList() })
            val notify = shadowOf(activity).lastRequestedPermission
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            activity.onRequestPermissionsResult(notify.requestCode, notify.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            // the location service runs in the foreground with its notification, on GPS
            runServices()
            val notification = shadowOf(runningService!!).lastForegroundNotification
            assertEquals("轨迹记录中", shadowOf(notification).contentText)
            assertTrue(rule.recordingRow().motionType == 8)
        }
    }

    @Test fun fixesBecomeASavedTrackWithItsPointsAndStatistics() {
        shadowOf(app).grantPermissions(*LOCATION_PERMISSIONS)
        rule.startApp().use { scenario ->
            val web = rule.startRecording(scenario)
            val id = rule.recordingRow().uuid
            rule.walk(20, alt = { 100.0 + maxOf(0, it - 9) })
            // a fix 3 km off a second later is drift: shown, but not recorded
            rule.sendFix(gps(30.03, 120.0, T0 + 19 * 2000L + 1000L))
            rule.walk(10, from = 20, alt = { 110.0 })
            // every fix goes to the map as it comes
            assertEquals(31, sent("pathto").size)
            assertTrue("\"${step(29).longitude},30.0,110.0,${T0 + 29 * 2000L},90.0\"" in sent("pathto").last())
            // the row follows the recording, a segment (50 m) at a time
            rule.waitFor { (track(id)?.distance ?: 0.0) >= 50.0 }
            assertTrue(track(id)!!.recording)
            assertTrue(File(itp(id).parent, "$id.svg").exists())
            // paused, fixes are not taken
            rule.tapBottomButton(0)
            rule.tapPause()
            assertTrue(LocationService.isPaused())
            rule.sendFix(step(30))
            rule.tapPause()
            assertFalse(LocationService.isPaused())
            rule.tapBottomButton(0)
            rule.slideToStop()
            rule.waitFor { track(id)?.recording == false }
            rule.waitForText("搜索")
            assertFalse(LocationService.isRecording())
            val row = track(id)!!
            // the first nine fixes settle the receiver; fixes 9..29 are kept: 100 m in 40 s
            assertEquals(100.0, row.distance!!, 0.5)
            assertEquals(40L, row.motionDuration)
            assertEquals(2.5, row.maxSpeed!!, 0.01)
            assertEquals(10.0, row.cumulativeClimb!!, 0.01)
            assertEquals(110.0, row.maxAltitude!!, 0.01)
            val kept = points(id)
            assertEquals(21, kept.size)
            assertTrue(kept.none { it.startsWith("120.0,30.03") })
            assertEquals(T0 + 29 * 2000L, kept.last().split(",")[2].toLong())
        }
    }

    /** A train's fixes come at 80 m/s, faster than a walker's drift limit, and all count. */
    @Test fun aFastTrainIsRecordedWholeNotTakenForDrift() {
        shadowOf(app).grantPermissions(*LOCATION_PERMISSIONS)
        rule.startApp().use { scenario ->
            rule.startRecording(scenario, motion = "火车")
            rule.recordingRow()
            // 160 m every 2 s
            for (i in 0 until 30) rule.sendFix(gps(30.0, 120.0 + i * 160.0 / 96_405.0, T0 + i * 2000L, speed = 80f))
            // fixes 9..29 are kept
            assertEquals(20 * 160.0, GpxUtils.trackData.value.totalDistance, 5.0)
        }
    }

    @Test fun theBarometerGivesTheAltitudeAndTheCompassTheHeadingWhenStopped() {
        val sensors = app.getSystemService(SensorManager::class.java)!!
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true)
        val pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE).also { shadowOf(sensors).addSensor(it) }
        val rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR).also { shadowOf(sensors).addSensor(it) }
        shadowOf(app).grantPermissions(*LOCATION_PERMISSIONS)
        rule.startApp().use { scenario ->
            // the app listens to the barometer from its start
            assertTrue(shadowOf(sensors).listeners.any { it is BarometerListener })
            rule.startRecording(scenario)
            val id = rule.recordingRow().uuid
            // 1000 hPa is about 111 m above the standard 1013.25 hPa
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(pressure, floatArrayOf(1000f)).build())
            rule.walk(12)
            val altitude = SensorManager.getAltitude(1013.25f, 1000f).toDouble()
            assertTrue(",$altitude," in sent("pathto").last())
            // the phone turned to face north-east (a 45° turn clockwise about the vertical)
            val half = Math.toRadians(-22.5)
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(rotation, floatArrayOf(0f, 0f, kotlin.math.sin(half).toFloat(), kotlin.math.cos(half).toFloat())).build())
            // stopped: the map gets the compass heading, not the GPS bearing
            rule.sendFix(gps(30.0, step(11).longitude, T0 + 12 * 2000L, speed = 0f))
            assertEquals(45.0, sent("pathto").last().substringAfterLast(",").substringBefore("\"").toDouble(), 0.01)
            rule.walk(10, from = 12)
            assertEquals(altitude, points(id).last().split(",")[3].toDouble(), 0.01)
        }
    }

    /** On a 3x screen, so the stop slider's drag is measured in dp, not pixels. */
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @Test fun aTooShortRecordingIsDiscardedAndTheNextOneStartsAfresh() {
        shadowOf(app).grantPermissions(*LOCATION_PERMISSIONS)
        rule.startApp().use { scenario ->
            rule.startRecording(scenario)
            val id = rule.recordingRow().uuid
            rule.walk(15)
            rule.tapBottomButton(0)
            // let go short of the end: nothing happens
            rule.slideToStop(dp = 200)
            assertTrue(LocationService.isRecording())
            rule.slideToStop()
            rule.waitFor { track(id) == null && !itp(id).exists() }
            assertEquals("距离太短，轨迹未保存", ShadowToast.getTextOfLatestToast())
            // given up: the add button asks for the motion again and starts a new track
            rule.waitForText("搜索")
            assertTrue(GpxUtils.giveUp.value)
            rule.startRecording(scenario)
            val next = rule.recordingRow()
            assertTrue(next.uuid != id)
            assertEquals(0.0, GpxUtils.trackData.value.totalDistance, 0.0)
        }
    }

    @Test fun theDashPanelShowsSpeedDurationSlopeAndTheTotals() {
        shadowOf(app).grantPermissions(*LOCATION_PERMISSIONS)
        rule.startApp().use { scenario ->
            rule.startRecording(scenario)
            rule.recordingRow()
            rule.walk(25)
            rule.tapBottomButton(1)
            // speed first (2.5 m/s is 9 km/h), then duration and slope, over the totals so far
            assertTrue(rule.allTexts().containsAll(listOf("速度", "9", "行程距离", "75.0 (m)", "平均速度", "30秒")))
            for (page in listOf("时长", "坡度/距离/海拔")) {
                rule.onNode(hasScrollAction() and hasAnyDescendant(hasText("速度") or hasText("时长")))
                    .performTouchInput { swipeLeft() }
                rule.waitForText(page)
            }
        }
    }
}
