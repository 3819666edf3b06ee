package cn.galvadex.aviewer.settings

import android.location.Location
import cn.galvadex.aviewer.modules.settings.AppSettingsManager
import cn.galvadex.aviewer.resetAppState
import cn.galvadex.aviewer.utils.location.GpxUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The effect of 忽略距起止点1公里内的定位 on what a recording keeps (the settings reach GpxUtils as AddTrackViewModel hands them over). */
@RunWith(RobolectricTestRunner::class)
class IgnoreNearbyPointsTest {
    @Before fun fresh() = resetAppState()

    private var time = 1_700_000_000_000L
    private var lat = 30.0

    /** One fix a second, each 10 m north of the last. */
    private fun walk(fixes: Int) = repeat(fixes) {
        GpxUtils.recordeCurrentLocation(Location("test_provider").apply {
            latitude = lat; longitude = 120.0; this.time = this@IgnoreNearbyPointsTest.time; accuracy = 5f; speed = 10f; altitude = 50.0
        })
        lat += 10 / 111_195.0
        time += 1000
    }

    private fun newRecording(ignoreNearby: Boolean) {
        val manager = AppSettingsManager(app)
        runBlocking { manager.setIgnoreNearbyPoints(ignoreNearby) }
        GpxUtils.setAppSettings(runBlocking { manager.appSettings.first() })
        GpxUtils.setGiveUp(true) // the last recording ended
        GpxUtils.init()
        GpxUtils.setGiveUp(false)
    }

    @Test fun withTheSettingOnEveryRecordingDropsItsPointsWithin1kmOfItsStart() {
        repeat(2) { run -> // two recordings in one run of the app
            newRecording(ignoreNearby = true)
            walk(100) // 10 warm-up fixes, then 900 m from the start
            assertEquals("recording ${run + 1}", 0, GpxUtils.currentLocations.size)
            walk(20)
            assertTrue(GpxUtils.currentLocations.isNotEmpty())
        }
        newRecording(ignoreNearby = false)
        walk(20)
        assertTrue(GpxUtils.currentLocations.isNotEmpty())
    }
}
