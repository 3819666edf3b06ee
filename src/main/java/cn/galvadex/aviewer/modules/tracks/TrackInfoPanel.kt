/*
 * Shows one track's details in a modal bottom sheet. TrackInfoPanel collects the view model's
 * track entity, smoothed altitude history, climb segments and smoothed statistics as Compose state
 * and passes their current values to TrackInfoContent. TrackInfoContent lays out the name, time
 * range, distance, duration, speed, slope, altitude and climb figures, with a distance/altitude
 * chart at the bottom. Tapping the name row sets a flag that opens TrackNameConfig, whose confirm
 * calls renameSelectedTracks; the lock button calls toggleLockState. StatisticsItem cells forward
 * taps to showStatisticsOnMap only when they hold a value, and displayEndTime shortens the end
 * timestamp relative to the start.
 */
package cn.galvadex.aviewer.modules.tracks

import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.modules.addTrack.DistanceAltitudeChart
import cn.galvadex.aviewer.ui.theme.backgroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.title9
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.convertSpeedToKm
import cn.galvadex.aviewer.utils.getDistance
import cn.galvadex.aviewer.utils.getMotionIcoId
import cn.galvadex.aviewer.utils.roundToOneDecimal
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Hosts the sheet and the rename dialog. The caller controls visibility through visible and gets
 * dismissal through onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrackInfoPanel(
    model: TrackViewModel = hiltViewModel(),
    showStatisticsOnMap: (statisticsMode: Int) -> Unit,
    isDark: Boolean,
    visible: Boolean,
    onDismiss: () -> Unit
) {
    // Returning before any state is remembered removes the sheet and the dialog from composition
    // together. The remembered dialog flag is then discarded, so the dialog starts closed the next
    // time the panel becomes visible.
    if (!visible) return
    // Reading .value on these states below makes the panel recompose whenever the matching view
    // model flow emits a new value.
    val trackEntity = model.trackEntity.collectAsState()
    val smoothedAltitude = model.smoothedAltitudeHistory.collectAsState()
    val climbSegments = model.climbSegments.collectAsState()
    val smoothedStatistics = model.smoothedStats.collectAsState()
    // Set only by the edit click and cleared only by the dialog's onDismiss.
    val showNameConfigDialog = remember { mutableStateOf(false) }
    // confirmValueChange accepts every requested sheet state. With skipPartiallyExpanded false,
    // the sheet can also rest at its partially expanded height.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
        confirmValueChange = { value ->
            true
        }
    )
    // The container colours are resolved with the literal false argument, whatever isDark is.
    // isDark only reaches the content and the chart.
    val backgroundColor = backgroundColorByThemeOrLight(false)
    val foregroundColor = foregroundColorByThemeOrLight(false)
    val shape = RoundedCornerShape(8.dp)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = shape,
        containerColor = backgroundColor,
        contentColor = foregroundColor,
        dragHandle = {
            TrackInfoDragHandle()
        }
    ) {
        // Receives plain value snapshots rather than state holders. The edit callback only raises
        // the local dialog flag, while the lock callback goes straight to the view model.
        TrackInfoContent(
            isDark = isDark,
            showStatisticsOnMap = showStatisticsOnMap,
            trackEntity = trackEntity.value,
            list = smoothedAltitude.value,
            statistics = smoothedStatistics.value,
            climbSegments = climbSegments.value,
            onEditClick = { showNameConfigDialog.value = true },
            onLockClick = { model.toggleLockState() }
        )
    }
    if (showNameConfigDialog.value) {
        // Resolved here because stringResource is composable and cannot be called inside onConfirm; a
        // name left empty is saved as this placeholder text.
        val unnamedTrack = stringResource(R.string.noNameTrack)
        // Seeded with the entity's current name and motion type. This panel never clears the flag
        // on confirm; the dialog closes only when TrackNameConfig invokes onDismiss.
        TrackNameConfig(
            trackName = trackEntity.value.trackName,
            motionType = trackEntity.value.motionType,
            onConfirm = { name: String, motionType: Int ->
                model.renameSelectedTracks(name.ifEmpty { unnamedTrack }, motionType)
            },
            onDismiss = {
                showNameConfigDialog.value = false
            }
        )
    }
}

/**
 * 拖动条处理器 - 显示logo和应用名称
 */
@Composable
fun TrackInfoDragHandle(
    modifier: Modifier = Modifier
) {
    // The Box centers a single Row holding the logo, tinted with the primary colour, and the app
    // name 8dp to its right.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp), // 增加上下边距
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                painter = painterResource(id = R.drawable.logo),
                contentDescription = "logo",
                tint = MaterialTheme.colorScheme.primary
            )
            Text(
                text = stringResource(R.string.app_name),
                modifier = Modifier.padding(start = 8.dp),
                style = title9()
            )
        }
    }
}

/**
 * 轨迹信息内容组件
 */
@Composable
fun TrackInfoContent(
    trackEntity: TrackEntity,
    list: List<Pair<Float, Float>>,
    statistics: TrackViewModel.SmoothedStatistics?,
    climbSegments: List<ClimbSegment> = emptyList(),
    isDark: Boolean,
    showStatisticsOnMap: (statisticsMode: Int) -> Unit,
    onEditClick: () -> Unit,
    onLockClick: () -> Unit = {}
) {
    // Runs on every recomposition of the content, not only when the segment list changes.
    Log.d(SysConfig.TAG, "climbSegments:${climbSegments.size}")
    // The tint is transparent at the outer edges and a faint surfaceDim from 3% to 97% of the
    // width. On a 400px-wide column, for example, it fades in between 4px and 12px. An endX of
    // infinity stretches the stops over the whole drawn width.
    val gradientBrush = Brush.horizontalGradient(
        0.01f to Color.Transparent,
        0.03f to MaterialTheme.colorScheme.surfaceDim.copy(alpha = 0.1f),
        0.97f to MaterialTheme.colorScheme.surfaceDim.copy(alpha = 0.1f),
        0.99f to Color.Transparent,
        endX = Float.POSITIVE_INFINITY
    )
    
    // background comes before verticalScroll, so the gradient is drawn on the fixed viewport and
    // does not move with the scrolled rows.
    Column(
        modifier = Modifier.background(gradientBrush).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 1dp top padding is applied before background, so a 1dp untinted strip is left above
        // each row. That strip acts as a separator that lets the gradient show through.
        val rowModifier = Modifier
            .fillMaxWidth()
            .padding(top = 1.dp)
            .defaultMinSize(minHeight = 48.dp)
            .background(
                backgroundColorByThemeOrLight(false).copy(alpha = 0.5f)
            )
        // Used by rows whose cells carry their own tint, so the row itself stays see-through apart
        // from the same 1dp top gap.
        val transparentRowModifier = Modifier
            .fillMaxWidth()
            .padding(top = 1.dp)
            .defaultMinSize(minHeight = 48.dp)
            .background(Color.Transparent)
        // 每行第一项不带左侧间隔，其余项左侧留 1dp
        val firstItemModifier = Modifier
            .defaultMinSize(minHeight = 100.dp)
            .background(
                backgroundColorByThemeOrLight(false).copy(alpha = 0.5f)
            )
            .weight(1f)
        // Both cell modifiers use weight(1f), so the cells in a row split the width evenly. In
        // this modifier the start padding precedes the background, which leaves the 1dp separator
        // untinted.
        val itemModifier = Modifier
            .defaultMinSize(minHeight = 100.dp)
            .padding(start = 1.dp)
            .background(
                backgroundColorByThemeOrLight(false).copy(alpha = 0.5f)
            )
            .weight(1f)
        // The left group is the clickable name area. The Box after it takes the remaining width
        // and pins the lock button to the far end.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = rowModifier
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .clickable(onClick = onEditClick)
            ) {
                // A motion icon appears only for positive motion types. Because padding follows
                // size(28.dp), 16dp of the 28dp box is padding and the icon itself is drawn 12dp
                // wide.
                if (trackEntity.motionType > 0) {
                    Icon(
                        painterResource(getMotionIcoId(trackEntity.motionType)),
                        null,
                        modifier = Modifier
                            .size(28.dp)
                            .padding(start = 16.dp)
                    )
                }
                Text(
                    text = trackEntity.trackName,
                    modifier = Modifier
                        .padding(start = 16.dp),
                    style = MaterialTheme.typography.bodySmall
                )
                Icon(
                    painter = painterResource(id = R.drawable.edit10),
                    contentDescription = null,
                    modifier = Modifier.padding(horizontal = 10.dp)
                )
            }
            // fillMaxWidth here takes whatever width the name group leaves, so TopEnd alignment
            // places the button at the row's right edge, inset by 16dp.
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                IconButton(onClick = onLockClick, modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = 16.dp)) {
                    // The icon shows the current state, while the content description names the
                    // action a tap performs: a locked track is described as unlock.
                    Icon(
                        painter = painterResource(if (trackEntity.locked) R.drawable.lock10 else R.drawable.unlock10),
                        contentDescription = stringResource(if (trackEntity.locked) R.string.unlock else R.string.lock)
                    )
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = rowModifier
        ) {
            Icon(
                painter = painterResource(id = R.drawable.calendar12),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 16.dp)
            )
            // If either formatted part comes back null, the whole range falls back to the unknown
            // string instead of showing half a range.
            val sTime = DateTimeFormatDetector.formatLocalDateTime(trackEntity.startTime)
            val eTime = displayEndTime(trackEntity.startTime, trackEntity.endTime)
            val str = if (sTime != null && eTime != null) "$sTime - $eTime"
            else stringResource(R.string.unknown)
            Text(
                modifier = Modifier
                    .padding(start = 16.dp),
                text = str,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Row(
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically,
            modifier = transparentRowModifier
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
                modifier = firstItemModifier
            ) {
                // The mileage label is used only for a distance strictly above 1000.00. For
                // example, 1000.5 gets totalMileage, while exactly 1000.0 or a null distance gets
                // totalDistance.
                val title = when {
                    trackEntity.distance != null -> {
                        when {
                            trackEntity.distance > 1000.00 -> stringResource(R.string.totalMileage)
                            else -> stringResource(R.string.totalDistance)
                        }
                    }

                    else -> stringResource(R.string.totalDistance)
                }
                Text(
                    text = getDistance(trackEntity.distance),
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = title,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
                modifier = itemModifier
            ) {
                // Both endpoints go to formatDurationBetween as they are, nullable, so any
                // missing-time handling happens there.
                Text(
                    text = DateTimeFormatDetector.formatDurationBetween(
                        trackEntity.startTime,
                        trackEntity.endTime
                    ),
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = stringResource(R.string.totalLast),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically,
            modifier = transparentRowModifier
        ) {
            // A maximum speed of exactly 0.0 becomes the placeholder, which also disables the tap
            // in StatisticsItem. The trailing lambda ignores the text it is given and reports mode
            // 1.
            StatisticsItem(
                stringResource(R.string.maxSpeed),
                if (trackEntity.maxSpeed == 0.0) "---" else convertSpeedToKm(trackEntity.maxSpeed),
                stringResource(R.string.speedUnit),
                isDark,
                firstItemModifier
            ) {
                showStatisticsOnMap(1)
            }

            // 最大上坡度数
            StatisticsItem(
                stringResource(R.string.maxUpSlope),
                if (trackEntity.maxUpSlope != null && trackEntity.maxUpSlope != 0.0 && !trackEntity.maxUpSlope!!.isInfinite()) {
                    // Reached only for a non-null, non-zero, finite slope, which is rounded to one
                    // decimal. Null, 0.0 and infinite values show the placeholder.
                    trackEntity.maxUpSlope!!.roundToOneDecimal().toString()
                } else "---",
                stringResource(R.string.slope),
                isDark,
                itemModifier
            ) {
                // Both slope cells report mode 2.
                showStatisticsOnMap(2)
            }
            // 最大海拔 - 优先使用平滑后的统计数据
            val maxAltitudeValue = statistics?.maxAltitude?.let { maxAlt ->
                maxAlt.roundToOneDecimal().toString()
            } ?: if (trackEntity.maxAltitude != null && trackEntity.maxAltitude != 0.0) {
                // The stored value is used only when statistics or its maxAltitude is null. A
                // stored 0.0 counts as missing, but a smoothed 0.0 is still shown as a value.
                trackEntity.maxAltitude!!.roundToOneDecimal().toString()
            } else {
                "---"
            }

            StatisticsItem(
                stringResource(R.string.maxAltitude),
                maxAltitudeValue,
                stringResource(R.string.meter),
                isDark,
                itemModifier
            ) {
                // Both altitude cells report mode 3.
                showStatisticsOnMap(3)
            }
            // 累积爬升
            val cumulativeClimbValue = statistics?.totalClimb?.let { climb ->
                climb.toInt().toString()
            } ?: if (trackEntity.cumulativeClimb != null && trackEntity.cumulativeClimb != 0.0) {
                // toInt truncates toward zero, so a climb of 152.9 is shown as 152. A stored 0.0
                // counts as missing, and smoothed totalClimb takes precedence whenever it is
                // non-null.
                trackEntity.cumulativeClimb!!.toInt().toString()
            } else {
                "---"
            }

            // No tap handler is passed, so the cell still accepts taps when it has a value, but
            // they run the default empty onClick.
            StatisticsItem(
                stringResource(R.string.cumulativeClimb),
                cumulativeClimbValue,
                stringResource(R.string.meter),
                isDark,
                itemModifier
            )
        }
        Row(
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically,
            modifier = transparentRowModifier
                .padding(bottom = 0.dp)
        ) {
            // A minimum speed that is null or exactly 0.0 shows the placeholder. Otherwise, the
            // smart-cast value goes through convertSpeedToKm just like the maximum speed.
            StatisticsItem(
                stringResource(R.string.minSpeed),
                if (trackEntity.minSpeed != null
                    && trackEntity.minSpeed != 0.0
                ) convertSpeedToKm(trackEntity.minSpeed)
                else "---",
                stringResource(R.string.speedUnit),
                isDark,
                firstItemModifier
            ) {
                // Reports mode 1, the same mode as the maximum speed cell.
                showStatisticsOnMap(1)
            }

            // 最大下坡度数
            StatisticsItem(
                stringResource(R.string.maxDownSlope),
                if (trackEntity.maxDownSlope != null && trackEntity.maxDownSlope != 0.0)
                    (trackEntity.maxDownSlope!! * -1).roundToOneDecimal().toString() else "---",
                stringResource(R.string.slope),
                isDark,
                itemModifier
            ) {
                // The value shown in this cell is the stored down-slope multiplied by -1, so a
                // stored -8.5 appears as 8.5. Null or 0.0 shows the placeholder.
                showStatisticsOnMap(2)
            }
            // 最小海拔 - 优先使用平滑后的统计数据
            val minAltitudeValue = statistics?.minAltitude?.let { minAlt ->
                minAlt.roundToOneDecimal().toString()
            } ?: if (trackEntity.minAltitude != null && trackEntity.minAltitude != 0.0) {
                // Follows the same precedence as the maximum altitude: the smoothed minAltitude
                // when non-null, otherwise a non-zero stored value, otherwise the placeholder.
                trackEntity.minAltitude!!.roundToOneDecimal().toString()
            } else {
                "---"
            }

            StatisticsItem(
                stringResource(R.string.minAltitude),
                minAltitudeValue,
                stringResource(R.string.meter),
                isDark,
                itemModifier
            ) {
                showStatisticsOnMap(3)
            }
            // 累积下降
            val cumulativeDecreaseValue = statistics?.totalDecrease?.let { decrease ->
                decrease.toInt().toString()
            } ?: if (trackEntity.cumulativeDecrease != null && trackEntity.cumulativeDecrease != 0.0) {
                // The stored decrease is truncated to a whole number, so 87.6 shows as 87. As with
                // the climb cell, the smoothed totalDecrease wins whenever it is non-null.
                trackEntity.cumulativeDecrease!!.toInt().toString()
            } else {
                "---"
            }

            StatisticsItem(
                stringResource(R.string.cumulativeDecrease),
                cumulativeDecreaseValue,
                stringResource(R.string.meter),
                isDark,
                itemModifier
            )
        }
        // The height is fixed at 200dp before the 8dp padding, which leaves the chart 184dp of
        // drawing height.
        Row(
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top,
            modifier = rowModifier
                .height(200.dp)
                .padding(8.dp)
        ) {
            // A track without a distance passes 0f as its total. isFinished is always true at this
            // call, and the smoothed altitude pairs and climb segments are passed unchanged.
            DistanceAltitudeChart(
                trackEntity.motionType,
                list,
                isDark,
                trackEntity.distance?.toFloat() ?: 0.0f,
                isFinished = true,
                climbSegments = climbSegments
            )
        }
    }
}

/**
 * 统计项组件
 */
@Composable
fun StatisticsItem(
    title: String,
    value: String?,
    unit: String,
    isDark: Boolean,
    modifier: Modifier,
    onClick: (title: String) -> Unit = {}
) {
    // A null value and the placeholder text both disable the click. This keeps cells without data
    // from calling showStatisticsOnMap.
    val clickable = value != null && value != "---"
    Column(
        modifier = modifier.clickable(enabled = clickable) {
            // The handler receives the title, value and unit joined by spaces, for example "title
            // 35.2 unit". The callers in this file ignore that argument.
            onClick("$title ${value} $unit")
        },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // A null value renders as two dashes, which differs from the three-dash placeholder the
        // callers pass in.
        Text(
            text = value ?: "--",
            color = foregroundColorByThemeOrLight(false),
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = title,
            color = foregroundColorByThemeOrLight(false),
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = unit,
            color = foregroundColorByThemeOrLight(false),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * 显示结束时间
 */
@RequiresApi(Build.VERSION_CODES.O)
fun displayEndTime(startTime: LocalDateTime?, endTime: LocalDateTime?): String? {
    // Shortens the end time so that only the fields needed next to the full start time remain.
    // Same day gives "HH:mm", same month "dd HH:mm", same year "MM.dd HH:mm", and otherwise the
    // full pattern. When either time is null, it falls back to formatLocalDateTime on the end time
    // alone.
    if (startTime != null && endTime != null) {
        val sYear = startTime.year
        val eYear = endTime.year
        val sMonth = startTime.monthValue
        val eMonth = endTime.monthValue
        val sDay = startTime.dayOfMonth
        val eDay = endTime.dayOfMonth
        val isSameYear = sYear == eYear
        val isSameMonth = sMonth == eMonth
        val isSameDay = sDay == eDay
        // Each flag compares only one field, so the branches combine them. For example, the same
        // month number in different years still falls through to the full year pattern.
        val timeFormatter = if (isSameYear && isSameMonth && isSameDay) {
            DateTimeFormatter.ofPattern("HH:mm")
        } else if (isSameYear && isSameMonth) {
            DateTimeFormatter.ofPattern("dd HH:mm")
        } else if (isSameYear) {
            DateTimeFormatter.ofPattern("MM.dd HH:mm")
        } else {
            DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm")
        }
        // Only the end time is formatted here; the caller formats the start time in full and joins
        // the two parts.
        return endTime.format(timeFormatter)
    } else return DateTimeFormatDetector.formatLocalDateTime(endTime)
}
