/*
 * Turns completed taps into tap events and detects double taps by counting taps against a 300 ms
 * window. No onDoubleTap is given to detectTapGestures, so each tap is reported as soon as it
 * ends. When tapping is enabled, both taps of a double tap therefore also produce single tap
 * events. The tap counter, the first tap's time and the pending reset job are MutableState passed
 * in by the caller, so they outlive each call of invoke. A recognised double tap passes the shared
 * transform state, animatables, sizes and tap position to handleDoubleTap.
 */
package cn.galvadex.aviewer.composes.transform

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class TapGestureHandler(
    private val config: TransformConfig,
    private val onTapEvent: (TapEvent) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val tapCount: MutableIntState,
    private val lastTapTime: MutableLongState,
    private val doubleTapJob: MutableState<Job?>,
    private val isResetting: MutableState<Boolean>,
    private val transformState: MutableState<TransformState>,
    private val savedInitialValues: Triple<Offset, Float, Float>,
    private val offsetAnimatable: Animatable<Offset, AnimationVector2D>,
    private val scaleAnimatable: Animatable<Float, AnimationVector1D>,
    private val rotationAnimatable: Animatable<Float, AnimationVector1D>,
    private val contentSize: MutableState<Size>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onPress = { },

            onTap = { offset ->
                if (config.enableTap) {
                    onTapEvent(TapEvent.Tap(offset))
                }
                // 双击检测逻辑
                if (config.enableDoubleTap) {
                    // Wall-clock time is compared with the first tap's time, while the reset
                    // coroutine clears the count on its own schedule.
                    val currentTime = System.currentTimeMillis()
                    tapCount.intValue = tapCount.intValue + 1

                    // First tap: remember its time and restart the reset job, which clears the
                    // count after 300 ms so that a lone tap never pairs with a much later one.
                    if (tapCount.intValue == 1) {
                        lastTapTime.longValue = currentTime
                        doubleTapJob.value?.cancel()
                        doubleTapJob.value =
                            coroutineScope.launch {
                                delay(300)
                                tapCount.intValue = 0
                            }
                    } else if (tapCount.intValue == 2) {
                        // Taps at 0 and 250 ms give 250 < 300, a double tap. If the reset job has
                        // not yet run, a gap of 300 ms or more only clears the count, with no
                        // double tap.
                        if (currentTime - lastTapTime.longValue < 300) {
                            doubleTapJob.value?.cancel()
                            handleDoubleTap(
                                config = config,
                                onTapEvent = onTapEvent,
                                scope = coroutineScope,
                                isResetting = isResetting,
                                transformState = transformState,
                                savedInitialValues = savedInitialValues,
                                offsetAnimatable = offsetAnimatable,
                                scaleAnimatable = scaleAnimatable,
                                rotationAnimatable = rotationAnimatable,
                                contentSize = contentSize,
                                position = offset,
                            )
                        }
                        // Reset on both outcomes so the next tap starts a fresh pair instead of
                        // counting up to 3.
                        tapCount.intValue = 0
                    }
                }
            },
        )
    }
}
