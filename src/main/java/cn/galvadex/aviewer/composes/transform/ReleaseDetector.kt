/*
 * Runs an endless loop over pointer events that reads and writes the shared activeGesture state.
 * Each end event goes to onTransformEvent before the state is reset to NONE, so the gesture
 * recorded at release decides which end event is sent. The function never returns on its own; only
 * cancelling the enclosing pointer-input coroutine stops it.
 */
package cn.galvadex.aviewer.composes.transform

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

/**
 * 所有指针抬起时结束当前手势
 */
suspend fun AwaitPointerEventScope.releaseDetector(
    onTransformEvent: (TransformEvent) -> Unit,
    activeGesture: MutableState<ActiveGesture>
) {

    do {
        val event = awaitPointerEvent()
        if (event.type == PointerEventType.Release) {
            // With two fingers down, lifting one still leaves a pressed change here, so nothing
            // ends yet.
            if (event.changes.none { it.pressed }) {
                when (activeGesture.value) {
                    ActiveGesture.DRAG -> {
                        onTransformEvent(TransformEvent.Drag(DragEvent.DragEnd))
                        activeGesture.value = ActiveGesture.NONE
                    }

                    ActiveGesture.ZOOM -> {
                        onTransformEvent(TransformEvent.Zoom(ZoomEvent.ZoomEnd))
                        activeGesture.value = ActiveGesture.NONE
                    }

                    ActiveGesture.ROTATE -> {
                        onTransformEvent(TransformEvent.Rotation(RotationEvent.RotateEnd))
                        activeGesture.value = ActiveGesture.NONE
                    }

                    ActiveGesture.NONE -> {
                        activeGesture.value = ActiveGesture.NONE
                    }
                }
            }
        }
    } while (true)
}
