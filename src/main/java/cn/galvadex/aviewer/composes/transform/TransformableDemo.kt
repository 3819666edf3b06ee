/*
 * Shows a full-screen TransformableObject holding a 200dp gradient card, and prints the most
 * recent gesture, tap or state change as text on that card. Three remembered states drive it: the
 * config passed in, the lastEvent text and the isSelected flag. Each callback writes lastEvent,
 * and the tap and delete callbacks also write isSelected. Recomposition then feeds both back into
 * the card text and showBorder. All callbacks share that one string, so whichever fired most
 * recently is what the card displays.
 */
package cn.galvadex.aviewer.composes.transform

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 使用示例：创建一个可拖动的对象
 */
@Composable
fun TransformableDemo() {
    // Kept across recompositions with remember. Nothing here reassigns it, so the same
    // TransformConfig instance is passed on every recomposition. The snap list holds eight angles
    // spaced 45° apart, from 0 to 315, and snapAngleThreshold is 8f.
    var config by remember {
        mutableStateOf(
            TransformConfig(
                enableScale = true,
                enableRotate = true,
                enableDrag = true,
                enableRotationSnap = true,     // 开启吸附
                snapAngleThreshold = 8f,       // 吸附阈值
                snapAngles = listOf(0f, 45f, 90f, 135f ,180f,225f,270f,315f),     // 每45度吸附
                enableFling = true,            // 开启惯性
                resetAnimationDuration = 500,
                doubleTapBehavior = DoubleTapBehavior.RESET_ONLY
            )
        )
    }
    // This text is shown on the card until the first callback overwrites it. After that it always
    // holds the latest message from the drag, rotation, zoom, tap, change or delete handlers.
    var lastEvent by remember { mutableStateOf("xxx") }
    // Only the Tap handler toggles this and only onDelete clears it. Its value is passed as
    // showBorder, so the border follows selection.
    var isSelected by remember { mutableStateOf(false) }

    // The three transform, tap and change callbacks may all fire during one gesture, and each
    // overwrites lastEvent. For example, a drag can have its "拖动中" text replaced by the
    // onTransformChange summary straight away.
    TransformableObject(
        modifier = Modifier.fillMaxSize(),
        config = config,
        onTransformEvent = { event ->
            when (event) {
                is TransformEvent.Drag -> {
                    // This when is used as a value and has no else branch, so it must cover every
                    // DragEvent subtype, and adding one requires a branch here. toInt truncates
                    // toward zero, so a delta of (3.7, -2.9) displays as Δ(3, -2).
                    lastEvent = when (event.event) {
                        is DragEvent.DragStart -> "开始拖动"
                        is DragEvent.Drag -> "拖动中: Δ(${event.event.dragAmount.x.toInt()}, ${event.event.dragAmount.y.toInt()})"
                        is DragEvent.DragEnd -> "拖动结束"
                        is DragEvent.Fling -> "惯性滑动: ${event.event.velocity}"
                        is DragEvent.BoundaryHit -> "碰到边界: ${event.event.boundary}"
                    }
                }
                is TransformEvent.Rotation -> {
                    // Like the drag branch, this when must be exhaustive over RotationEvent.
                    // Angles are truncated with toInt, so 44.9° displays as 44°.
                    lastEvent = when (event.event) {
                        is RotationEvent.RotateStart -> "开始旋转"
                        is RotationEvent.Rotating -> "旋转中: Δ${event.event.rotationDelta.toInt()}°"
                        is RotationEvent.RotateEnd -> "旋转结束"
                        is RotationEvent.SnapToAngle -> "吸附到 ${event.event.targetAngle.toInt()}°"
                        is RotationEvent.ReleaseSnap -> "释放吸附"
                        is RotationEvent.AngleChanged -> "角度变化: ${event.event.currentAngle.toInt()}°"
                    }
                }
                is TransformEvent.Zoom -> {
                    // Scales go through format(2), so a zoomDelta of 1.5f displays as "1.50x".
                    // This when must also cover every ZoomEvent subtype.
                    lastEvent = when (event.event) {
                        is ZoomEvent.ZoomStart -> "开始缩放"
                        is ZoomEvent.Zooming -> "缩放中: ${(event.event.zoomDelta.format(2))}x"
                        is ZoomEvent.ZoomEnd -> "缩放结束"
                        is ZoomEvent.ScaleChanged -> "缩放改变: ${event.event.currentScale.format(2)}x"
                    }
                }
            }
        },
        onTapEvent = { event ->
            when (event) {
                is TapEvent.Tap -> {
                    // A tap both updates the text and toggles isSelected, which is passed back in
                    // as showBorder, so a second tap deselects.
                    lastEvent = "单击选中"
                    isSelected = !isSelected
                }
                is TapEvent.DoubleTap -> {
                    // Here the demo only sets the message and changes no transform state itself.
                    // Any reset comes from TransformableObject acting on the config's
                    // doubleTapBehavior. The else branch below ignores other TapEvent subtypes.
                    lastEvent = "双击重置"
                }
                else -> {}
            }
        },
        onTransformChange = { state ->
            lastEvent = "当前状态: 位移=(${state.offset.x.toInt()}, ${state.offset.y.toInt()}), " +
                    "缩放=${state.scale.format(2)}x, " +
                    "旋转=${state.rotation.toInt()}°"
        },
        showBorder = isSelected,
        content = {
            Box(
                modifier = Modifier
                    .size(200.dp)
                    .background(
                        Brush.linearGradient(
                            colors = listOf(
                                Color(0xFF2196F3),
                                Color(0xFF21CBF3)
                            )
                        ),
                        shape = RoundedCornerShape(16.dp)
                    )
                    .border(
                        width = 2.dp,
                        color = Color.White,
                        shape = RoundedCornerShape(16.dp)
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // 内容
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // The column centres its children vertically within the card's 16dp padding.
                    // Long lastEvent strings therefore push the icon and titles upward instead of
                    // being clipped from the top.
                    Icon(
                        imageVector = Icons.Default.Settings,
                        contentDescription = "设置",
                        modifier = Modifier.size(48.dp),
                        tint = Color.White
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "可变换对象",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "双击重置位置和大小",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                    Text(
                        text = "点击选中，显示删除按钮",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                    // 事件信息
                    Text(
                        text = lastEvent,
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }

            }
        },
        onDelete = {
            // 删除按钮被点击
            lastEvent = "删除按钮被点击！"
            isSelected = false
        },
    )

}

/**
 * 扩展函数：格式化小数
 */
fun Float.format(digits: Int): String {
    // Builds a pattern such as "%.2f" from digits, which must be non-negative for the pattern to
    // be valid. It formats with the default locale and rounds half-up, so 1.256f with 2 digits
    // gives "1.26", and some locales use a comma as the decimal separator.
    return "%.${digits}f".format(this)
}
