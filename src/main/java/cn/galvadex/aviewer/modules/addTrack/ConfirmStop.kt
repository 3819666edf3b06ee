/*
 * Shows a dialog card that lets the user pause or resume location tracking with a round button, or
 * end the recording by dragging a pill to the right. The pause button toggles local state seeded
 * from LocationService and closes the dialog only when resuming. Dragging changes a raw dp offset,
 * and an animation follows it for display. Releasing past the threshold stops the service, keeps
 * or discards the track depending on its total distance, and leaves the screen.
 */
package cn.galvadex.aviewer.modules.addTrack

import android.widget.Toast
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.C77_1
import cn.galvadex.aviewer.ui.theme.backgroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight
import cn.galvadex.aviewer.utils.location.GpxUtils
import cn.galvadex.aviewer.utils.location.LocationService
import kotlin.math.roundToInt

@Composable
fun ConfirmStop(
    model: AddTrackViewModel = hiltViewModel(),
    isDark: Boolean,
    navController: NavController,
    onDismiss: () -> Unit
) {

    // Read during composition because the drag callback runs outside it; it is needed there to
    // stop the service and to show the toast.
    val context = LocalContext.current

    val data by model.trackData.collectAsState()
    // True means paused. It is seeded once from the service, so a dialog opened while paused shows
    // the play icon; later pause changes made elsewhere are not read again here.
    var clicked by remember { mutableStateOf(LocationService.isPaused()) }

    // 滑动 offset
    var offsetX by remember { mutableStateOf(0.dp) }
    // Full travel is 180 + 180 + 36 = 396dp, so the threshold at 80% is 316.8dp. Releasing at
    // 320dp ends the track, and releasing at 300dp makes it spring back.
    val maxOffset = 180.dp + 180.dp+36.dp
    val threshold = maxOffset * 0.8f

    // Only the drawn position follows this 100ms linear animation. The release check reads offsetX
    // directly, so the outcome does not wait for the animation.
    val animatedOffsetX by animateDpAsState(
        targetValue = offsetX,
        animationSpec = tween(durationMillis = 100, easing = LinearEasing), label = ""
    )

    // Resolved here because stringResource is composable and cannot be called from the gesture
    // callback.
    val tooShortStr = stringResource(id = R.string.DistanceTooShort)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center) {

        Box(modifier = Modifier
            .width(300.dp.coerceAtMost(300.dp) )
            .height(150.dp)
            .clip(MaterialTheme.shapes.medium)
            .background(backgroundColorByThemeOrLight(false, false, isDark))
            , contentAlignment = Alignment.TopStart
        ) {
            Column(modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    text = stringResource(id = R.string.PauseOrStop),
                    color = foregroundColorByThemeOrLight(false, false, isDark)
                )
                // The pause button sits at the start of the row, and the 180dp draggable pill
                // follows it after a 20dp gap.
                Row (modifier = Modifier.padding(top = 20.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    IconButton(
                        onClick = {
                            clicked = !clicked
                            // 停止/继续的逻辑
                            if (clicked) {
                                // Pausing leaves the dialog open, so the user can still resume or
                                // drag to stop.
                                LocationService.pauseService()
                            }
                            else {
                                // Resuming also closes the dialog through onDismiss.
                                LocationService.resumeService()
                                onDismiss() // 关闭对话框
                            }

                        },
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(C77_1)
                    ) {
                        // Shows play while paused, offering to resume, and pause while recording.
                        val painter = if (clicked)
                            painterResource(id = R.drawable.play18)
                        else
                            painterResource(id = R.drawable.pause18)

                        Icon(
                            painter = painter,
                            contentDescription = "开始"
                        )

                    }
                    // 结束按钮（可拖动滑动至最右侧才触发）

                    Box (
                        modifier = Modifier
                            .padding(start = 20.dp)
                            .height(IntrinsicSize.Min)
                            .width(180.dp)
                            .clip(CircleShape)
                            .background(backgroundColorByThemeOrLight(false, false, isDark))
                            .offset { IntOffset(animatedOffsetX.roundToPx(), 0) }
                            .pointerInput(Unit) {
                                // The offset modifier comes before pointerInput, so the whole
                                // 180dp pill and its touch area slide together. With Unit as the
                                // key, this handler is set up once and is not restarted on
                                // recomposition. Each drag adds only its horizontal pixels,
                                // converted to dp and clamped to 0..396dp. Every change is
                                // consumed so that no parent handles it too.
                                detectDragGestures(
                                    onDragEnd = {
                                        // 判断是否触发“结束”动作
                                        if (offsetX >= threshold) {
                                            // Pinning the offset to the end lets the pill animate
                                            // to the far edge while the screen closes.
                                            offsetX = maxOffset // 滑到底
                                            // 结束操作
                                            LocationService.stopService(context)
                                            // Tracks at or above GpxUtils.distanceGate are saved.
                                            // Shorter ones are deleted, and the toast tells the
                                            // user why.
                                            if (data.totalDistance >= GpxUtils.distanceGate)
                                                model.saveAndFinish()
                                            else {
                                                model.deleteTrackData()
                                                Toast.makeText(context, tooShortStr, Toast.LENGTH_LONG).show()
                                            }

                                            // These steps run whether the track was saved or
                                            // deleted, and popping the screen comes last.
                                            GpxUtils.setGiveUp(true)
                                            model.saveLastMapCenter()
                                            navController.popBackStack()
                                        } else {
                                            // Any release short of 316.8dp resets the offset, and
                                            // the animation slides the pill back to 0.
                                            offsetX = 0.dp // 回弹至起点
                                        }
                                    },
                                    onDrag = { change, dragAmount ->
                                        val newOffset = offsetX + dragAmount.x.toDp()
                                        offsetX = newOffset.coerceIn(0.dp, maxOffset)
                                        change.consume()
                                    }
                                )
                            }
                        , contentAlignment = Alignment.TopStart
                        ) {
                        // This button is the visible knob. Its click does nothing, because the
                        // enclosing Box handles the drag.
                        IconButton(
                            onClick = { },
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.primary)
                        ) {
                        }
                    }
                }

            }
        }
    }

}
