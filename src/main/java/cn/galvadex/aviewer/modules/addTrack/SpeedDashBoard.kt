/*
 * Draws a speedometer that follows the motion type and current location collected from
 * AddTrackViewModel. The motion type picks both a dial image and a full-scale speed, and the
 * location speed is turned into a needle angle that springs toward its target. The needle is drawn
 * on a Canvas stacked over the dial image in the same box, with the formatted speed shown
 * underneath. The z flag is passed as useInverse to the colour of both texts.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.title9
import cn.galvadex.aviewer.utils.convertSpeedToKm
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun SpeedDashBoard(
    model: AddTrackViewModel = hiltViewModel(), z: Boolean = false
) {

    // Both values are collected as state, so any change recomposes the dial, while the remember
    // blocks keyed on motionType recompute only when the type changes.
    val motionType by model.currentMotionType.collectAsState()
    val currentLocate by model.currentLocate.collectAsState()


    // --- UI 部分 ---
    Box(
        modifier = Modifier
            .height(196.dp)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        // 标题文本
        Text(
            modifier = Modifier.align(Alignment.TopCenter),
            text = stringResource(R.string.Speed),
            color = foregroundColorByThemeOrLight(false, useInverse = z),
            style = title9()
        )

        // 仪表盘容器
        Box(
            modifier = Modifier
                .width(180.dp)
                .height(118.dp)

                .align(Alignment.Center), // 在容器内居中仪表盘

            contentAlignment = Alignment.TopStart // 内容（Image和Canvas）从左上角开始堆叠
        ) {

            // Motion types 3, 5 and 6 share one dial image, and any value outside 1 to 10 falls
            // back to the same image as 7 and 10.
            val dashboardResId = remember(motionType) {
                when (motionType) {
                    1 -> R.drawable.dashboard1
                    2 -> R.drawable.dashboard2
                    3 -> R.drawable.dashboard5
                    4 -> R.drawable.dashboard4
                    5 -> R.drawable.dashboard5
                    6 -> R.drawable.dashboard5
                    7, 10 -> R.drawable.dashboard7 // 7 和 10 共享最终的 else 分支
                    8 -> R.drawable.dashboard8

                    9 -> R.drawable.dashboard9

                    else -> R.drawable.dashboard7
                }
            }
            // 1. 底层仪表盘背景图
            Image(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.Center),
                painter = painterResource(dashboardResId),
                contentDescription = stringResource(R.string.Speed)
            )

            // 2. 顶层指针画布
            // 按运动类型决定仪表盘满量程（km/h）
            val maxFloatingSpeed = remember(motionType) {
                // For example, type 4 maps to 120, so a speed of 60 km/h gives a fraction of 0.5;
                // type 7 and unknown types use the default 60.
                when (motionType) {
                    1 -> 600
                    2 -> 1200
                    3, 5, 6, 10 -> 180
                    4 -> 120
                    8 -> 15
                    9 -> 30
                    else -> 60
                }
            }
            // The factor 3.6 converts metres per second to km/h, the unit of maxFloatingSpeed.
            val speed = currentLocate.location.speed * 3.6f
            // Clamping lets the needle overshoot full scale by at most 5% and never drop below
            // zero.
            val fraction =
                (if (maxFloatingSpeed > 0) speed / maxFloatingSpeed
                else 0f).coerceIn(0f, 1.05f)

            // The angle is in degrees, counter-clockwise from the positive x axis. Fraction 0
            // gives 198°, just below the left horizontal, and fraction 1 gives -18°, so full scale
            // sweeps 216°; at 1.05 it reaches -28.8°. The bouncy, low-stiffness spring makes the
            // needle swing slightly past the target before settling.
            val animatedRotation by animateFloatAsState(
                targetValue = 198f - fraction * 216f,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow
                ),
                label = ""
            )
            // The colour is read here because the Canvas draw lambda is not a composable context
            // and cannot read MaterialTheme.
            val primaryColor = MaterialTheme.colorScheme.primary
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.Center),
            ) {
                val width = size.width
                val height = size.height

                val centerX = width * 0.5f
                // The pivot is horizontally centred and 75.7% down the box, and the needle is 65%
                // of the box height long.
                val centerY = height * 0.757f
                val pivotOffset = Offset(centerX, centerY)

                val needleLength = (height * 0.65).toFloat()
                val needleWidth = 6f
                val arrowRadius = 16f;
                // The angle is negated because screen y grows downward. At 198°, cos(-198°) ≈
                // -0.951 and sin(-198°) ≈ 0.309, so the tip points left and slightly down.
                val angleRadians = Math.toRadians(-animatedRotation.toDouble())
                val needleEndOffset = Offset(
                    x = pivotOffset.x + cos(angleRadians).toFloat() * needleLength,
                    y = pivotOffset.y + needleLength * sin(angleRadians).toFloat()

                )
                drawLine(
                    color = primaryColor,
                    start = pivotOffset,
                    end = needleEndOffset,
                    strokeWidth = needleWidth,
                    cap = StrokeCap.Round
                )
                // The hub is drawn after the line so that it covers the needle's base. Its radius
                // and the stroke width are in pixels, not dp.
                drawCircle(color = primaryColor, radius = arrowRadius, center = pivotOffset)
            }
        }
        // The label passes the raw location speed to convertSpeedToKm, and it is pushed 12 dp
        // below the bottom edge of the box.
        Text(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .offset(y = 12.dp),

            text = convertSpeedToKm(currentLocate.location.speed.toDouble()),
            color = foregroundColorByThemeOrLight(false, useInverse = z),
            style = title9()
        )
    }
}
