package cn.galvadex.aviewer.composes.transform

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * **Domain-specific snapshot of the Photo transform state.**
 *
 * Holds all transformation data (offset, scale, rotation, sizes) and boolean flags
 * for different gestures and actions.
 */
data class TransformState(
	val offset: Offset = Offset.Zero,
	val scale: Float = 1f,
	val rotation: Float = 0f,
	val contentSize: Size = Size.Zero,
	val rotatedContentSize: Size = Size.Zero,

	val isDragging: Boolean = false,
	val isRotating: Boolean = false,
	val isScaling: Boolean = false,
	val isDoubleTapped: Boolean = false,
	val isSnapped: Boolean = false,

	val snappedAngle: Float? = null,

	val activeGesture: ActiveGesture = ActiveGesture.NONE,
)
