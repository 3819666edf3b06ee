package cn.galvadex.aviewer.view

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.tracks.ClimbCategory
import cn.galvadex.aviewer.modules.tracks.TrackRepository
import cn.galvadex.aviewer.modules.tracks.TrackViewModel
import cn.galvadex.aviewer.resetAppState
import cn.galvadex.aviewer.utils.network.WebUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClimbTest {
    @Before fun fresh() = resetAppState()

    /** The category table: strict bounds at 200, 120, 50, 20 and 0. */
    @Test fun scoresAreCategorisedHcAndOneToFour() {
        val cats = listOf(201f, 200f, 121f, 120f, 51f, 50f, 21f, 20f, 0.5f, 0f).map { ClimbCategory.fromScore(it) }
        assertEquals(
            listOf(ClimbCategory.HC, ClimbCategory.CAT1, ClimbCategory.CAT1, ClimbCategory.CAT2, ClimbCategory.CAT2,
                ClimbCategory.CAT3, ClimbCategory.CAT3, ClimbCategory.CAT4, ClimbCategory.CAT4, ClimbCategory.NONE),
            cats
        )
    }

    /**
     * A track of two segments: a 10 km climb at 10 %, a 1.2 km climb at 4 % and a 300 m rise of 15 m,
     * with flats between. The view model reads both .itp files, smooths the altitudes and finds the
     * first as HC, the second as category 4 and the short one as no climb.
     */
    @Test fun theTrackViewModelSmoothsEverySegmentAndFindsItsClimbs() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val t0 = 1_700_000_000_000
        val first = course(120.0, 30.0, 100.0, t0, 1000 to 0.0, 10_000 to 10.0, 3000 to 0.0)
        val second = course(120.0, first.last().lat, first.last().alt, first.last().time + 60_000,
            1200 to 4.0, 3000 to 0.0, 300 to 5.0, 1000 to 0.0)
        val track = seedTrack("爬坡", listOf(first, second))

        val vm = TrackViewModel(TrackRepository(db.trackDao()), UserRepository(context, WebUtil(context)), SavedStateHandle(), context)
        vm.loadTrack(track.uuid.toString())
        val end = System.currentTimeMillis() + 20_000
        while (vm.smoothedStats.value == null || vm.climbSegments.value.isEmpty()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        assertEquals(2, vm.trackPoints.value.size)
        assertEquals(first.size + second.size, vm.smoothedAltitudeHistory.value.size)
        // the profile runs over the whole course, and the smoothed climb stays near the 1063 m gained
        assertEquals(19_500f, vm.smoothedAltitudeHistory.value.last().first, 100f)
        val stats = vm.smoothedStats.value!!
        assertTrue("${stats.totalClimb}", stats.totalClimb in 1000.0..1070.0)
        assertEquals(100.0, stats.minAltitude!!, 5.0)
        assertEquals(listOf(ClimbCategory.HC, ClimbCategory.CAT4), vm.climbSegments.value.map { it.category })
    }
}
