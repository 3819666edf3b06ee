package cn.galvadex.aviewer.composes.transform

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

/**
 * 按下手势回调，不做处理
 */
suspend fun PressGestureScope.tapPressGesture(
    offset: Offset
) {
}
