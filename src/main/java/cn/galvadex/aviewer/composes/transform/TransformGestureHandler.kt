/*
 * Feeds multi-touch pan, zoom and rotation from detectTransformGestures into one transform kind at
 * a time. Each frame is classified with rotation taking precedence over zoom and zoom over drag,
 * counting only kinds enabled in config. When the kind changes, the old kind's end event is
 * emitted first, then the new kind's start event, and the new kind is written to the shared
 * activeGesture state. Only the active kind's delta is then passed to updateTransform, together
 * with the shared transform state, snap state, sizes and animatables. A matching per-frame event
 * follows.
 */
package cn.galvadex.aviewer.composes.transform

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

internal class TransformGestureHandler(
    private val config: TransformConfig,
    private val onTransformEvent: (TransformEvent) -> Unit,
    private val activeGesture: MutableState<ActiveGesture>,
    private val coroutineScope: CoroutineScope,
    private val onTransformChange: (TransformState) -> Unit,
    private val transformState: MutableState<TransformState>,
    private val isSnapped: MutableState<Boolean>,
    private val snapTarget: MutableFloatState,
    private val rotationAnimatable: Animatable<Float, AnimationVector1D>,
    private val containerSize: MutableState<Size>,
    private val offsetAnimatable: Animatable<Offset, AnimationVector2D>,
    private val scaleAnimatable: Animatable<Float, AnimationVector1D>,
    private val contentSize: MutableState<Size>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures(
            panZoomLock = true,
            onGesture = { centroid, pan, zoom, rotationChange ->
                val isDragGesture = pan != Offset.Zero && config.enableDrag
                val isZoomGesture = zoom != 1f && config.enableScale
                val isRotationGesture = rotationChange != 0f && config.enableRotate

                // 统一手势判定逻辑
                val activeGestureType =
                    when {
                        // Precedence example: zoom 1.05 with pan (4, 0) and no rotation gives
                        // ZOOM, and that frame's pan is then ignored below.
                        isRotationGesture -> ActiveGesture.ROTATE
                        isZoomGesture -> ActiveGesture.ZOOM
                        // When no enabled kind changed, the else branch keeps the previous kind,
                        // so this handler never sets NONE itself once a kind is active.
                        isDragGesture -> ActiveGesture.DRAG
                        else -> activeGesture.value // 无操作时保持当前手势
                    }

                // 手势类型变化时触发事件
                if (activeGestureType != activeGesture.value) {
                    // The previous kind's end is sent before the new kind's start, so listeners
                    // see end and start in order. Leaving NONE sends no end event.
                    when (activeGesture.value) {
                        ActiveGesture.DRAG -> onTransformEvent(TransformEvent.Drag(DragEvent.DragEnd))
                        ActiveGesture.ZOOM -> onTransformEvent(TransformEvent.Zoom(ZoomEvent.ZoomEnd))
                        ActiveGesture.ROTATE -> onTransformEvent(TransformEvent.Rotation(RotationEvent.RotateEnd))
                        ActiveGesture.NONE -> Unit
                    }
                    when (activeGestureType) {
                        ActiveGesture.DRAG -> onTransformEvent(TransformEvent.Drag(DragEvent.DragStart))

                        ActiveGesture.ZOOM -> onTransformEvent(TransformEvent.Zoom(ZoomEvent.ZoomStart))

                        ActiveGesture.ROTATE -> onTransformEvent(TransformEvent.Rotation(RotationEvent.RotateStart))

                        ActiveGesture.NONE -> Unit
                    }
                    // Stored after both events so that the dispatch below already uses the new
                    // kind in this same frame.
                    activeGesture.value = activeGestureType
                }

                // 只处理当前激活的手势
                when (activeGesture.value) {
                    // Only the active kind's delta reaches updateTransform, and the other deltas
                    // of the frame are dropped. If a frame's only change belongs to a disabled
                    // kind, this branch still runs with its own neutral delta, for example a zero
                    // pan.
                    ActiveGesture.DRAG -> {
                        // updateTransform is called with isGesture set to true, and the per-frame
                        // Drag event is emitted only after it returns.
                        updateTransform(
                            config = config,
                            scope = coroutineScope,
                            onTransformChange = onTransformChange,
                            transformState = transformState,
                            isSnapping = isSnapped,
                            snapTarget = snapTarget,
                            rotationAnimatable = rotationAnimatable,
                            onTransformEvent = onTransformEvent,
                            containerSize = containerSize,
                            offsetAnimatable = offsetAnimatable,
                            scaleAnimatable = scaleAnimatable,
                            contentSize = contentSize,
                            offsetChange = pan,
                            isGesture = true,
                        )
                        onTransformEvent(TransformEvent.Drag(DragEvent.Drag(pan)))
                    }

                    // Zoom passes this frame's multiplicative factor, where 1 means no change. The
                    // Zooming event also carries the gesture centroid.
                    ActiveGesture.ZOOM -> {
                        updateTransform(
                            config = config,
                            scope = coroutineScope,
                            onTransformChange = onTransformChange,
                            transformState = transformState,
                            isSnapping = isSnapped,
                            snapTarget = snapTarget,
                            rotationAnimatable = rotationAnimatable,
                            onTransformEvent = onTransformEvent,
                            containerSize = containerSize,
                            offsetAnimatable = offsetAnimatable,
                            scaleAnimatable = scaleAnimatable,
                            contentSize = contentSize,
                            scaleChange = zoom,
                            isGesture = true,
                        )
                        onTransformEvent(TransformEvent.Zoom(ZoomEvent.Zooming(zoom, centroid)))
                    }

                    // Rotation passes this frame's angle change, which detectTransformGestures
                    // reports in degrees.
                    ActiveGesture.ROTATE -> {
                        updateTransform(
                            config = config,
                            scope = coroutineScope,
                            onTransformChange = onTransformChange,
                            transformState = transformState,
                            isSnapping = isSnapped,
                            snapTarget = snapTarget,
                            rotationAnimatable = rotationAnimatable,
                            onTransformEvent = onTransformEvent,
                            containerSize = containerSize,
                            offsetAnimatable = offsetAnimatable,
                            scaleAnimatable = scaleAnimatable,
                            contentSize = contentSize,
                            rotationChange = rotationChange,
                            isGesture = true,
                        )
                        onTransformEvent(TransformEvent.Rotation(RotationEvent.Rotating(rotationChange)))
                    }

                    // Reached only if activeGesture already held NONE and no enabled kind changed,
                    // so nothing is applied.
                    ActiveGesture.NONE -> Unit
                }
            },
        )
    }
}
