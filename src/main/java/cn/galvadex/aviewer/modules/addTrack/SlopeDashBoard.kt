/*
 * Shows a dashboard during track recording with the current slope, the altitude, the recorded
 * total distance and a distance-altitude chart. It collects the current location, motion type,
 * track data and follow locations from AddTrackViewModel as Compose state, so a new value from any
 * of them recomposes the dashboard. From the follow points it builds a
 * cumulative-distance-to-altitude profile. It measures how far the current fix is from the first
 * follow point and asks the view model for a start offset based on that distance.
 * DistanceAltitudeChart then draws the recorded altitude history together with that follow profile
 * and offset.
 */
package cn.galvadex.aviewer.modules.addTrack

import android.location.Location
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.data.entities.TrackPointEntity
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.title9
import cn.galvadex.aviewer.utils.convertDistance
import cn.galvadex.aviewer.utils.getMotionIcoId
import kotlin.text.toFloatOrNull

@Composable
fun SlopeDashBoard(
    addTrackViewModel: AddTrackViewModel = hiltViewModel(),
    dark: Boolean = false,
) {
    val locate = addTrackViewModel.currentLocate.collectAsState().value
    val motionType = addTrackViewModel.currentMotionType.collectAsState().value
    // The altitude history is passed on as it is, without collectAsState, unlike the other
    // view-model values above.
    val altitudeDistanceArray = addTrackViewModel.altitudeHistory
    val trackData = addTrackViewModel.trackData.collectAsState().value
    val followLocations = addTrackViewModel.followLocations.collectAsState().value
    
    // 计算 follow 区域的原始高程-距离数据（不重新采样，保持原始精度）
    val followAltitudeDistanceArray = remember(followLocations) {
        // With no follow points the chart gets an empty follow profile, and the loop below is
        // skipped.
        if (followLocations.isEmpty()) return@remember emptyList<Pair<Float, Float>>()
        
        val altitudeList = mutableListOf<Pair<Float, Float>>()
        var cumulative = 0f
        var prev: TrackPointEntity? = null
        // Each pair is (cumulative distance in meters, altitude), and the first point sits at
        // distance 0. For example, points A, B and C that are 100 m and 50 m apart give (0, altA),
        // (100, altB) and (150, altC). The points are not resampled.
        for ((i, p) in followLocations.withIndex()) {
            if (i > 0 && prev != null) {
                val result = FloatArray(1)
                Location.distanceBetween(prev.latitude, prev.longitude, p.latitude, p.longitude, result)
                cumulative += result[0]
            }
            // A missing altitude, or one that does not parse as a float, is plotted as 0 instead
            // of being dropped. Dropping it would shift the pairing of distances and points.
            val alt = p.altitude?.toFloatOrNull() ?: 0f
            altitudeList.add(cumulative to alt)
            prev = p
        }
        altitudeList
    }
    
    // 计算骑行位置到follow起点的距离
    val currentPositionDistance = remember(locate, followLocations) {
        // With no follow route, Float.MAX_VALUE is used as the distance, and it still flows into
        // calculateFollowStartOffset below.
        if (followLocations.isEmpty()) return@remember Float.MAX_VALUE
        val firstPoint = followLocations.first()
        val result = FloatArray(1)
        Location.distanceBetween(
            locate.location.latitude, locate.location.longitude,
            firstPoint.latitude, firstPoint.longitude, result
        )
        // This is the straight-line distance between the current fix and the first follow point.
        // It is not measured along the route.
        result[0]  // 骑行位置到follow起点的距离（米）
    }
    
    // 计算follow起点的偏移量
    val followStartOffset = remember(locate, followLocations, trackData.totalDistance) {
        addTrackViewModel.calculateFollowStartOffset(
            currentPositionDistance,
            trackData.totalDistance.toFloat()
        )
    }
    
    val altitude = remember { mutableStateOf("---") }

    // The box is a fixed 196 dp tall. The title sits at the top, the slope and altitude row 25 dp
    // below it, the distance row at the bottom, and the chart fills the area from 50 dp down.
    Box(
        Modifier
            .height(196.dp)
            .padding(vertical = 10.dp, horizontal = 0.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        Text(
            stringResource(R.string.SlopeDistanceAltitude),
            Modifier.align(Alignment.TopCenter),
            color = foregroundColorByThemeOrLight(false, useInverse = dark),
            style = title9()
        )
        Row(
            Modifier
                .align(Alignment.TopCenter)
                .padding(top = 25.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painterResource(id = R.drawable.slope20),
                stringResource(R.string.slopeTxt),
                tint = foregroundColorByThemeOrLight(false, useInverse = dark),
            )
            Text(
                locate.getSlope_2(),
                Modifier.padding(start = 5.dp),
                color = foregroundColorByThemeOrLight(false, useInverse = dark),
                style = title9()
            )
            Icon(
                painterResource(id = R.drawable.mountain20),
                stringResource(R.string.Altitude),
                Modifier.padding(start = 20.dp),
                tint = foregroundColorByThemeOrLight(false, useInverse = dark),
            )
            // The altitude is truncated toward zero, so 123.9 m is shown as "123 m". The value is
            // rewritten on every recomposition, so the "---" placeholder is replaced on the first
            // composition.
            altitude.value = "${locate.location.altitude.toInt()} m"
            Text(
                altitude.value,
                Modifier.padding(start = 5.dp),
                color = foregroundColorByThemeOrLight(false, useInverse = dark),
                style = title9()
            )
        }
        Row(
            Modifier
                .fillMaxWidth()
                .offset(y = 5.dp)
                .align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                // The motion-type icon is shrunk to 16 by 14 dp and lifted 5 dp, so it stacks
                // above the distance icon in the same box.
                Icon(
                    painterResource(id = getMotionIcoId(motionType = motionType)),
                    "",
                    Modifier
                        .align(Alignment.TopCenter)
                        .width(16.dp)
                        .height(14.dp)
                        .offset(y = (-5).dp),
                    tint = foregroundColorByThemeOrLight(false, useInverse = dark),
                )
                Icon(
                    painterResource(id = R.drawable.distance20),
                    "",
                    Modifier.align(Alignment.BottomCenter),
                    tint = foregroundColorByThemeOrLight(false, useInverse = dark),
                )
            }
            Text(
                convertDistance(trackData.totalDistance),
                Modifier.padding(start = 5.dp),
                color = foregroundColorByThemeOrLight(false, useInverse = dark),
                style = title9()
            )
        }

        Box(
            Modifier
                .fillMaxSize()
                .align(Alignment.Center)
                .padding(top = 50.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The chart's distance argument is the recorded total distance. The follow profile
            // uses its own cumulative distances, and followStartOffset positions that profile
            // against the recorded track.
            DistanceAltitudeChart(
                motionType,
                altitudeDistanceArray,
                dark,
                distance = trackData.totalDistance.toFloat(),
                false,
                followAltitude = followAltitudeDistanceArray,
                followStartOffset = followStartOffset
            )
        }
    }
}
