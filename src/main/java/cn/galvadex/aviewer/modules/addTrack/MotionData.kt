/*
 * Renders a track's motion statistics as a column of seven rows, each holding two label-value
 * items, for fourteen items in all. Every value comes from the view model's trackData, collected
 * as Compose state, so the whole grid recomposes whenever a new snapshot is emitted. The
 * elapsed-time item is the one exception: it is computed from the view model's track entity start
 * time and the passed-in time. Values that are absent, zero or infinite are shown as the
 * placeholder "---" rather than a number, and highlight is forwarded unchanged as each item's
 * isDark flag.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.modules.tracks.StatisticsItem
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.convertDistance
import cn.galvadex.aviewer.utils.convertSpeedToKm
import cn.galvadex.aviewer.utils.getDistance
import cn.galvadex.aviewer.utils.rememberGlobalTimeState
import cn.galvadex.aviewer.utils.roundToOneDecimal
import java.time.LocalDateTime

/**
 * The model defaults to the Hilt-provided AddTrackViewModel, and time defaults to the shared
 * global time state. Callers usually pass only highlight.
 */
@Composable
fun MotionData(
    model: AddTrackViewModel = hiltViewModel(),
    highlight: Boolean,
    time: LocalDateTime = rememberGlobalTimeState()
) {
    // Delegated collection means every read of trackData below sees the latest emitted snapshot,
    // and a new emission triggers recomposition of this composable.
    val trackData by model.trackData.collectAsState()

    Column(Modifier.fillMaxWidth()) {
        // This modifier is shared by all seven rows, giving each one full width, a 1 dp top gap,
        // at least 48 dp of height and a transparent background.
        val rowAndItemModifier = Modifier
            .fillMaxWidth()
            .padding(top = 1.dp)
            .defaultMinSize(minHeight = 48.dp)
            .background(Color.Transparent)
        // Each item gets weight 1f, so the two items in a row split its width evenly, and each
        // item is at least 100 dp tall.
        val itemModifier = Modifier.defaultMinSize(minHeight = 100.dp).weight(1f)

        Row(
            rowAndItemModifier,
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The unit is chosen from the raw total in meters, and the comparison is strict: 1500
            // shows the km unit, while exactly 1000 still shows the meter unit. The number itself
            // is formatted by getDistance.
            StatisticsItem(
                title = stringResource(R.string.totalDistance),
                value = getDistance(trackData.totalDistance),
                unit = if (trackData.totalDistance > 1000) {
                    stringResource(R.string.km)
                } else {
                    stringResource(R.string.meter)
                },
                isDark = highlight,
                modifier = itemModifier,
                onClick = {

                }
            )


            // A null average speed shows "---". Otherwise the value is converted for display next
            // to the speed unit.
            StatisticsItem(
                title = stringResource(R.string.averageSpeed),
                value = trackData.averageSpeed?.let { convertSpeedToKm(trackData.averageSpeed) }
                    ?: "---",
                unit = stringResource(R.string.speedUnit),
                isDark = highlight,
                modifier = itemModifier,
                onClick = {

                }
            )
        }

        // Recomputed only when the displayed time changes
        val lastTimeString = remember(time) {
            // The track entity must already hold a TrackEntity when this runs, or the cast throws.
            // The result is the span from the track's startTime to the given time, formatted as
            // text.
            DateTimeFormatDetector.formatDurationBetween(
                (model.trackEntity.value as TrackEntity).startTime,
                time
            )
        }

        // 新行
        Row(
            rowAndItemModifier,
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The elapsed-time and motion-time items pass an empty unit because their formatted
            // strings carry their own units.
            StatisticsItem(
                title = stringResource(R.string.totalLast),
                value = lastTimeString,
                unit = "",
                isDark = highlight, modifier = itemModifier,
                onClick = {

                }
            )

            // The motion time is read from a second collection of the same trackData flow, then
            // formatted from its totalMotionSeconds.
            StatisticsItem(
                title = stringResource(R.string.totalMotionTime),
                value = DateTimeFormatDetector.formatDuration(model.trackData.collectAsState().value.totalMotionSeconds),
                unit = "",
                isDark = highlight, modifier = itemModifier,
                onClick = {

                }
            )
        }
        Row(
            rowAndItemModifier,
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Only 0.0 counts as "no max speed" here, so a track that never moved shows "---"
            // instead of a zero speed.
            StatisticsItem(
                title = stringResource(R.string.maxSpeed),
                value = if (trackData.maxSpeed.value == 0.0) {
                    "---"
                } else {
                    convertSpeedToKm(
                        trackData.maxSpeed.value
                    )
                },
                unit = stringResource(R.string.speedUnit),
                isDark = highlight, modifier = itemModifier,
                onClick = {

                }
            )

            // Unlike max speed, the min speed may also be null, and both null and 0.0 show the
            // placeholder.
            StatisticsItem(
                title = stringResource(R.string.minSpeed),
                value = if (trackData.minSpeed.value == null || trackData.minSpeed.value == 0.0
                ) {
                    "---"
                } else {
                    convertSpeedToKm(
                        trackData.minSpeed.value
                    )
                },
                unit = stringResource(R.string.speedUnit),
                isDark = highlight, modifier = itemModifier,
                onClick = {

                }
            )
        }
        Row(
            rowAndItemModifier,
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The up slope goes through three checks in order. A null or 0.0 value fails takeIf
            // and falls to the elvis "---". An infinite value is caught inside let and also shows
            // "---". Any other value is rounded to one decimal.
            StatisticsItem(
                title = stringResource(R.string.maxUpSlope),
                value = trackData.maxUpSlope.value?.takeIf {
                    it != 0.0
                }?.let {
                    // An infinite slope can come from a climb over zero horizontal distance, so it
                    // is filtered out before rounding.
                    if (!it.isInfinite()) {
                        it.roundToOneDecimal().toString()
                    } else {
                        "---"
                    }
                } ?: "---",
                unit = stringResource(R.string.slope),
                isDark = highlight, modifier = itemModifier,
                onClick = {

                }
            )
            StatisticsItem(
                title = stringResource(R.string.maxDownSlope),
                value = trackData.maxDownSlope.value?.takeIf {
                    // The value is negated before rounding, so -8.0 shows as 8.0 under the
                    // down-slope label. An infinite slope shows "---", like the up-slope item.
                    it != 0.0
                }?.let {
                    // The negation happens after the zero and infinity checks, so those checks run
                    // on the original signed value.
                    if (!it.isInfinite()) {
                        (it * -1).roundToOneDecimal().toString()
                    } else {
                        "---"
                    }
                } ?: "---",
                unit = stringResource(R.string.slope),
                isDark = highlight, modifier = itemModifier,
                onClick = {

                }
            )
        }

        Row(
            rowAndItemModifier,
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // toInt truncates toward zero, so 123.9 m of climb shows as "123". The descent item
            // below does the same.
            StatisticsItem(
                title = stringResource(R.string.cumulativeClimb),
                value = trackData.totalClimb.toInt().toString(),
                unit = stringResource(R.string.meter),
                isDark = highlight, modifier = itemModifier,
                onClick = {

                }
            )
            StatisticsItem(
                title = stringResource(R.string.cumulativeDecrease),
                value = trackData.totalDecrease.toInt().toString(),
                unit = stringResource(R.string.meter),
                isDark = highlight, modifier = itemModifier,
                onClick = {

                }
            )
        }

        Row(
            rowAndItemModifier,
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both distance items always show the meter unit, whatever string convertDistance
            // returns.
            StatisticsItem(
                title = stringResource(R.string.ClimbDistance),
                value = convertDistance(trackData.totalClimbDistance),
                unit = stringResource(R.string.meter),
                isDark = highlight, modifier = itemModifier,
                onClick = {

                }
            )
            StatisticsItem(
                title = stringResource(R.string.DecreaseDistance),
                value = convertDistance(trackData.totalDecreaseDistance),
                unit = stringResource(R.string.meter),
                isDark = highlight,
                modifier = itemModifier,
                onClick = {

                }
            )
        }

        Row(
            rowAndItemModifier,
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 0.0 altitude is treated as missing, so a genuine reading of exactly 0 m also shows
            // "---". Null behaves the same way.
            StatisticsItem(
                title = stringResource(R.string.maxAltitude),
                value = trackData.maxAltitude.value?.takeIf {
                    it != 0.0
                }?.let {
                    it.roundToOneDecimal().toString()
                } ?: "---",
                unit = stringResource(R.string.meter),
                isDark = highlight,
                modifier = itemModifier,
                onClick = {

                }
            )
            // The minimum altitude follows the same rule as the maximum: null or 0.0 shows the
            // placeholder, and any other value is rounded to one decimal.
            StatisticsItem(
                title = stringResource(R.string.minAltitude),
                value = trackData.minAltitude.value?.takeIf {
                    it != 0.0
                }?.let {
                    it.roundToOneDecimal().toString()
                } ?: "---",
                unit = stringResource(R.string.meter),
                isDark = highlight,
                modifier = itemModifier,
                onClick = {

                }
            )
        }
    }
}
