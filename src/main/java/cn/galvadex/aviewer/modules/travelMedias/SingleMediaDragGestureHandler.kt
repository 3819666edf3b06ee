/*
 * Turns one-pointer drags on a single media view into writes on Compose state that the constructor
 * receives from outside, so the caller both renders from and reacts to these values. Early in each
 * drag, the angle of the movement locks the gesture to horizontal or vertical. Vertical drags move
 * offsetY, scale it into transitionProgress against half the screen height, and switch the preview
 * to the next or previous media. Horizontal drags move offsetX only. On release, a long enough
 * vertical drag sets isFlyingOut or isSwiping, and a horizontal drag past swipeThresholdPx opens
 * or closes the text panel.
 */
package cn.galvadex.aviewer.modules.travelMedias

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.utils.DragDirection
import kotlin.math.abs
import kotlin.math.atan2

class SingleMediaDragGestureHandler(
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
    private val transitionProgress: MutableFloatState,
    private val flyOutProgress: MutableFloatState,
    private val isDragging: MutableState<Boolean>,
    private val dragDirection: MutableState<DragDirection>,
    private val nextMedia: MutableState<TravelMediaEntity?>,
    private val currentPreviewMedia: MutableState<TravelMediaEntity?>,
    private val previousMedia: MutableState<TravelMediaEntity?>,
    private val swipeThresholdPx: Float,
    private val swipeDirection: MutableIntState,
    private val isFlyingOut: MutableState<Boolean>,
    private val isSwiping: MutableState<Boolean>,
    private val showTextPanel: MutableState<Boolean>,
    private val screenHeightPx: Float
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // detectDragGestures calls onDragStart once per gesture, then onDrag for each movement,
        // then exactly one of onDragEnd or onDragCancel, so the reset in onDragStart gives every
        // gesture a clean start.
        detectDragGestures(
            onDragStart = { offset ->
                offsetX.floatValue = 0f
                offsetY.floatValue = 0f
                transitionProgress.floatValue = 0f
                flyOutProgress.floatValue = 0f
                isDragging.value = true
                dragDirection.value = DragDirection.None
                if (offsetY.floatValue < 0 && nextMedia.value != null) {
                    currentPreviewMedia.value = nextMedia.value
                } else if (offsetY.floatValue > 0 && previousMedia.value != null) {
                    currentPreviewMedia.value = previousMedia.value
                }
            },
            onDragEnd = {
                handleDragEnd()
            },
            onDragCancel = {
                offsetX.floatValue = 0f
                offsetY.floatValue = 0f
                transitionProgress.floatValue = 0f
                flyOutProgress.floatValue = 0f
                isDragging.value = false
                dragDirection.value = DragDirection.None
                isSwiping.value = false
                isFlyingOut.value = false
                swipeDirection.intValue = 0
                currentPreviewMedia.value = null
            },
            onDrag = { change, dragAmount ->
                handleDrag(change, dragAmount)
            }
        )
    }


    private fun handleDragEnd() {
        val currentDragDirection = dragDirection.value
        if (currentDragDirection == DragDirection.Vertical) {
            // transitionProgress is offsetY divided by half of screenHeightPx; with a 2000 px
            // screen, a 450 px upward drag gives -0.45, which passes this check in either
            // direction.
            if (abs(transitionProgress.floatValue) > 0.4f) {
                // && binds tighter than ||: a swipeDirection of 1 (upward, toward next) needs
                // nextMedia, and -1 (downward, toward previous) needs previousMedia; a missing
                // neighbour falls through to isSwiping.
                if (swipeDirection.intValue == 1 && nextMedia.value != null || swipeDirection.intValue == -1 && previousMedia.value != null) {
                    isFlyingOut.value = true
                } else {
                    isSwiping.value = true
                }
            } else {
                isSwiping.value = true
            }
        } else if (currentDragDirection == DragDirection.Horizontal) {
            // Negative offsetX means a leftward drag. Left past the threshold shows the panel,
            // right past it hides it, and anything within the threshold leaves the panel as it
            // was.
            if (offsetX.floatValue < -swipeThresholdPx) {
                showTextPanel.value = true
            } else if (offsetX.floatValue > swipeThresholdPx) {
                showTextPanel.value = false
            }
        }

        // Only offsets and the drag flags are reset; transitionProgress, swipeDirection and the
        // flags set above stay for whatever reacts to them.
        offsetX.floatValue = 0f
        offsetY.floatValue = 0f
        isDragging.value = false
        dragDirection.value = DragDirection.None
    }


    private fun handleDrag(change: PointerInputChange, dragAmount: Offset) {
        // Consuming every change stops other pointer handlers from acting on the same movement.
        change.consume()

        if (
            dragDirection.value == DragDirection.None
        ) {
            // atan2 of the absolute components falls between 0 and 90 degrees. For example,
            // dragAmount (10, 3) gives about 16.7 degrees and locks horizontal, (3, 10) gives
            // about 73.3 and locks vertical, and exactly 45 counts as vertical.
            val angle = abs(atan2(abs(dragAmount.y), abs(dragAmount.x)))

            val angleDegrees = Math.toDegrees(angle.toDouble())

            when {
                angleDegrees < 45 ->
                    dragDirection.value = DragDirection.Horizontal  //水平拖动为水平方向
                else ->
                    dragDirection.value = DragDirection.Vertical
            }
        }


        // Once locked, motion on the other axis is discarded by zeroing that offset on every
        // event.
        val currentDragDirection = dragDirection.value
        if (currentDragDirection == DragDirection.Horizontal) {
            offsetX.floatValue = offsetX.floatValue + dragAmount.x
            offsetY.floatValue = 0f
        } else if (currentDragDirection == DragDirection.Vertical) {
            offsetY.floatValue = offsetY.floatValue + dragAmount.y
            offsetX.floatValue = 0f

            transitionProgress.floatValue = offsetY.floatValue / (screenHeightPx * 0.5f)

            // Screen y grows downward, so negative offsetY is an upward drag that previews the
            // next media; switching direction mid-drag swaps the preview.
            if (offsetY.floatValue < 0) {
                swipeDirection.intValue = 1
                // Writes only when the preview actually changes, so repeated drag events do not
                // reassign the same media.
                if (currentPreviewMedia.value != nextMedia.value) {
                    currentPreviewMedia.value = nextMedia.value
                }
            } else if (offsetY.floatValue > 0) {
                swipeDirection.intValue = -1
                if (currentPreviewMedia.value != previousMedia.value) {
                    currentPreviewMedia.value = previousMedia.value
                }
            } else {
                swipeDirection.intValue = 0
            }
        } else {
            offsetX.floatValue = offsetX.floatValue + dragAmount.x
            offsetY.floatValue = offsetY.floatValue + dragAmount.y
        }
    }
}
