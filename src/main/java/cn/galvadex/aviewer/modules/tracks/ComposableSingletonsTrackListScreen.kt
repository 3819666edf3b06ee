/*
 * Supplies fixed composable slots for the track list screen: mostly theme-tinted drawable icons,
 * plus one toggle icon whose look depends on GpxUtils.giveUp. Each slot is an internal property
 * created once with the object, so callers pass the same lambda instance on every composition.
 * When giveUp is false, the toggle draws a white dashed vertical line over its icon. An infinite
 * transition animates the dash phase, and the draw lambda reads that value at draw time.
 */
package cn.galvadex.aviewer.modules.tracks

import android.graphics.DashPathEffect
import android.graphics.Paint
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.utils.location.GpxUtils

object ComposableSingletonsTrackListScreenKt {
    /**
     * The plain icon slots share the onSurface tint and a 16dp size. lambda_4 and lambda_9 are
     * 18dp instead.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.close14),
            contentDescription = "退出",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val lambda_2: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.delete20),
            contentDescription = "删除",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val lambda_3: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.more20),
            contentDescription = "更多",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val lambda_4: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.import20),
            contentDescription = "导入",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val lambda_5: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.setting20),
            contentDescription = "设置",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * Shows R.drawable.go tinted onPrimary when GpxUtils.giveUp.value is true. Otherwise it shows
     * road20 tinted white with the animated dash overlay. The flag is read separately for the
     * painter, the tint and the overlay.
     */
    internal val lambda_6: @Composable () -> Unit = {
        Box(Modifier, contentAlignment = Alignment.TopStart) {
            Icon(
                painter = painterResource(
                    id = if (GpxUtils.giveUp.value) R.drawable.go else R.drawable.road20
                ),
                contentDescription = "Add",
                tint = if (GpxUtils.giveUp.value) MaterialTheme.colorScheme.onPrimary else Color.White
            )
            // The transition and its animation exist only inside this branch, so they leave
            // composition and stop once giveUp turns true.
            if (!GpxUtils.giveUp.value) {
                val infiniteTransition: InfiniteTransition = rememberInfiniteTransition(label = "")
                val density = LocalDensity.current
                // Dash and gap are both 10dp, giving a 20dp repeat period; at density 2.0 that is
                // 20px on and 20px off.
                val dashSize = 10.dp
                val dashLength: Float = with(density) { dashSize.toPx() }
                val dashGap: Float = with(density) { dashSize.toPx() }
                // The phase runs linearly from 20dp down to 0 each second and then restarts. That
                // span is exactly one period, so the jump back to 20dp lands on an identical
                // pattern and the motion looks continuous.
                val startOffset: State<Float> = infiniteTransition.animateFloat(
                    initialValue = with(density) { 20.dp.toPx() },
                    targetValue = 0f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(
                            durationMillis = 1000,
                            easing = LinearEasing
                        ), RepeatMode.Restart
                    ),
                    label = ""
                )

                // Moving dashed vertical line through the horizontal center
                val onDraw: DrawScope.() -> Unit = remember(dashLength, dashGap, startOffset) {
                    {
                        // The lambda is keyed on the State object rather than its value, so it
                        // survives recomposition. Because startOffset.value is read inside the
                        // draw block, each animation frame only redraws instead of recomposing.
                        drawIntoCanvas { canvas ->
                            val paint = Paint().apply {
                                color = android.graphics.Color.WHITE
                                // Converted with the draw scope's density, so the stroke is 1dp
                                // wide on any screen.
                                strokeWidth = 1.dp.toPx()
                                style = Paint.Style.STROKE
                                pathEffect = DashPathEffect(floatArrayOf(dashLength, dashGap), startOffset.value)
                            }
                            // The x position is half the canvas width, e.g. 12px on a 24px-wide
                            // canvas, and the line runs from the top edge to the bottom edge.
                            canvas.nativeCanvas.drawLine(
                                size.width / 2,
                                0f,
                                size.width / 2,
                                size.height,
                                paint
                            )
                        }
                    }
                }
                // matchParentSize makes the canvas cover the Box's measured bounds, which come
                // from the Icon, without changing that size.
                Canvas(
                    modifier = Modifier.matchParentSize(),
                    onDraw = onDraw,
                )
            }
        }
    }

    internal val lambda_7: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.thum),
            contentDescription = "缩略图",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val lambda_8: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.list26),
            contentDescription = "列表",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * 18dp like the import icon, while the other plain icons here are 16dp.
     */
    internal val lambda_9: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.calendar12),
            contentDescription = "日历",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
