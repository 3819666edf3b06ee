/*
 * Draws a 12-hour clock dial that shows how long ago startTime was, relative to endTime, both as
 * an arc and as formatted text. endTime defaults to the value from rememberGlobalTimeState. The
 * arc starts at startTime's position on the dial and sweeps 30 degrees per elapsed hour, and a dot
 * marks where it ends. A clock icon is layered over the Canvas, with a title above it and the
 * duration text centred.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.title9
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.rememberGlobalTimeState
import java.time.Duration
import java.time.LocalDateTime
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 圆环时钟, 用来展示一段时间距离当前的时长
 */
@Composable
fun DurationDashBoard(
    startTime: LocalDateTime,
    highlighted: Boolean,
    endTime: LocalDateTime = rememberGlobalTimeState(),
) {
    // The label is rebuilt only when either time changes; DateTimeFormatDetector does the
    // formatting.
    val duration = remember(endTime, startTime) {
        DateTimeFormatDetector.formatDurationBetween(
            start = startTime,
            end = endTime
        )
    }

    Box(
        modifier = Modifier
            .height(196.dp)
            .padding(vertical = 10.dp),
        contentAlignment = androidx.compose.ui.Alignment.BottomCenter,
    ) {
        Text(
            modifier = Modifier.align(androidx.compose.ui.Alignment.TopCenter),
            text = stringResource(R.string.Duration),
            color = foregroundColorByThemeOrLight(false, false, highlighted),
            style = title9(),
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .align(androidx.compose.ui.Alignment.Center)
                .padding(10.dp)
                .padding(top = 20.dp),
            contentAlignment = androidx.compose.ui.Alignment.TopStart,
        ) {
            // Theme colours are read here because MaterialTheme is only available in composition,
            // not inside the DrawScope lambda; the highlighted flag later picks secondary over
            // primary.
            val onPrimary = MaterialTheme.colorScheme.primary
            val onSecondary = MaterialTheme.colorScheme.secondary
            // Keyed on every captured value, so Canvas gets a new lambda, and redraws with current
            // values, only when one of them changes.
            val onDraw: DrawScope.() -> Unit = remember(startTime, endTime, highlighted, onPrimary, onSecondary) {
                {
                    // The arc is drawn in a square of the smaller side, centred in the canvas.
                    val side = min(size.width, size.height)
                    // Seconds divided by 3600 gives hours, at 30 degrees each: 90 minutes is 5400
                    // s, which is 1.5 h and 45 degrees.
                    val sweepAngle = 30f * Duration.between(startTime, endTime).seconds.div(3600f)
                    // Canvas angle 0 points to 3 o'clock, so 90 is subtracted to put 12 at the
                    // top; 15:30:00 gives 3.5 × 30 − 90 = 15 degrees.
                    val startAngle =
                        30f * (startTime.hour % 12 + startTime.minute / 60f + startTime.second / 3600f) - 90

                    // The stroke is 5% of the side and is centred on the arc's path.
                    drawArc(
                        color = if (highlighted) onSecondary else onPrimary,
                        startAngle = startAngle,
                        sweepAngle = sweepAngle,
                        topLeft = Offset((size.width - side) / 2, (size.height - side) / 2),
                        size = Size(side, side),
                        useCenter = false,
                        style = Stroke(side * 0.05f)
                    )

                    // The dot's radius is half the stroke width. It sits at the arc's end angle,
                    // converted to radians, 20 px inside the square's half-side from the centre. Y
                    // grows downward, so sin follows drawArc's clockwise direction.
                    drawCircle(
                        color = if (highlighted) onSecondary else onPrimary,
                        radius = (side * 0.05f) / 2,
                        center = Offset(
                            x = (size.width / 2) + (side / 2 - 20) * cos((startAngle + sweepAngle) * PI / 180).toFloat(),
                            y = (size.height / 2) + (side / 2 - 20) * sin((startAngle + sweepAngle) * PI / 180).toFloat(),
                        )
                    )
                }
            }
            // Square canvas sized by the available height.
            Canvas(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f)
                    .align(androidx.compose.ui.Alignment.Center)
                    .padding(8.dp),
                onDraw = onDraw
            )

            // Drawn after the Canvas, so the clock artwork lies on top of the arc.
            Icon(
                modifier = Modifier
                    .fillMaxSize()
                    .align(androidx.compose.ui.Alignment.Center),
                painter = painterResource(R.drawable.clock),
                contentDescription = stringResource(R.string.Duration),
                tint = foregroundColorByThemeOrLight(false, false, highlighted)
            )
        }

        // The duration sits at the dial's centre, shifted 10dp down.
        Text(
            modifier = Modifier
                .align(androidx.compose.ui.Alignment.Center)
                .offset(y = 10.dp),
            text = duration,
            color = foregroundColorByThemeOrLight(false, false, highlighted),
            style = title9(),
        )
    }
}
