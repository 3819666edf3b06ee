/*
 * Shows a month calendar that the user flips by dragging vertically. Calendar reads the month
 * offset and the skip-empty-month flag from CalendarViewModel and passes them, with the tracks, to
 * rememberCalendarState. Month changes flow back through model.setMonthOffset, which updates
 * monthOffset and so recomposes the screen. calendarDragGesture forwards the drag lifecycle
 * (start, each delta, end with the screen height, cancel) to that state. The state's dragOffset
 * moves and fades MonthBackground, and its displayInfo feeds the title and CalendarGrid.
 */
package cn.galvadex.aviewer.composes.calendar

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.ui.theme.title8
import kotlin.math.abs

@Composable
fun Calendar(
    allTracks: List<TrackEntity>,
    navController: NavController,
    model: CalendarViewModel = hiltViewModel()
) {
    // Keeping the State object and reading .value below makes this composable recompose whenever
    // the view model emits a new offset.
    val monthOffsetState = model.monthOffset.collectAsState()
    val skipEmptyMonth = model.skipEmptyMonth.collectAsState().value

    val calendarState = rememberCalendarState(
        allTracks = allTracks,
        skipEmptyMonth = skipEmptyMonth,
        monthOffset = monthOffsetState.value,
        onMonthChange = { model.setMonthOffset(it) }
    )

    Modifier
        .fillMaxSize()
        .padding(start = 0.dp, end = 0.dp, top = 10.dp, bottom = 0.dp)
        .let { modifier ->
            BoxWithConstraints(modifier) {
                // Six grid rows share the height left after reserving 56dp, minus 1dp each. For
                // example, maxHeight 656dp gives (600 / 6) - 1 = 99dp. The value is remembered
                // until maxHeight changes.
                val rowHeight = remember(maxHeight) {
                    (maxHeight - 56.dp) / 6 - 1.dp
                }

                val screenHeight = maxHeight.value

                // 动态计算大背景月份数字的物理字号
                val monthFontSize = remember(screenHeight) {
                    // A finite height gives a font size of 40% of that height, with the dp number
                    // reused as sp. For example, a height of 700 gives 280sp. Unbounded
                    // constraints fall back to a fixed size.
                    if (screenHeight.isFinite() && maxHeight != Dp.Infinity) {
                        (screenHeight * 0.4f).sp
                    } else {
                        200.sp
                    }
                }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .calendarDragGesture(
                            calendarState = calendarState,
                            screenHeight = screenHeight
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "${calendarState.displayInfo.yearText} 年 ${calendarState.displayInfo.monthText} 月",
                        style = title8()
                    )

                    // The background number is declared first, so CalendarGrid draws over it, and
                    // both are centred on each other.
                    Box(contentAlignment = Alignment.Center) {
                        // 传入拖拽偏移量，背景数字随手势同步位移
                        MonthBackground(
                            text = calendarState.displayInfo.monthText,
                            sizeSp = monthFontSize.value,
                            offsetDp = calendarState.dragOffset,
                        )

                        CalendarGrid(
                            displayInfo = calendarState.displayInfo,
                            cellHeight = rowHeight,
                            navController = navController,
                        )
                    }
                }
            }
        }
}


/**
 * 日历拖拽手势扩展函数
 */
private fun Modifier.calendarDragGesture(
    calendarState: CalendarState,
    screenHeight: Float
): Modifier = this.then(
    Modifier
        .pointerInput(Unit) {
            // 劫持单纯的点击事件
            detectTapGestures(onTap = {})
        }
        .pointerInput(calendarState) {
            // This pointerInput is keyed on calendarState, so the gesture loop restarts when a new
            // state object is remembered. The screen height is captured when the loop starts.
            var startY = 0f
            // Consuming each change during the drag keeps other gesture handlers from acting on
            // the same movement.
            detectVerticalDragGestures(
                onDragStart = { offset ->
                    startY = offset.y
                    calendarState.onDragStart()
                },
                onDragEnd = {
                    calendarState.onDragEnd(screenHeight)
                },
                onDragCancel = {
                    calendarState.onDragCancel()
                },
                onVerticalDrag = { change, dragAmount ->
                    change.consume()
                    calendarState.onDrag(dragAmount)
                }
            )
        }
)

/**
 * 动画背景大数字 —— 支持滑出手势的透明度与实时位移同步
 */
@Composable
private fun MonthBackground(text: String, sizeSp: Float, offsetDp: Float, modifier: Modifier = Modifier) {
    // 根据实时滑移的百分比反算一个透明度，手势牵引中会看起来有渐变消隐
    val dragPercent = abs(offsetDp) / 250f
    // The fade is quadratic in the drag distance. An offset of ±125 gives 0.5 and alpha 0.75, and
    // any offset of 250 or more gives alpha 0.
    val alphaValue = (1f - dragPercent * dragPercent).coerceIn(0f, 1f)

    // The 10% onSurface colour keeps the number faint even at full alpha, and the offset moves it
    // by the same dp count as the drag.
    Text(
        text = text,
        style = MaterialTheme.typography.displayLarge.copy(fontWeight = FontWeight.ExtraBold),
        fontSize = sizeSp.sp,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f),
        modifier = modifier
            .offset(y = offsetDp.dp)
            .alpha(alphaValue)
    )
}
