/*
 * Draws every track element in the poster state as a tinted SVG inside a TransformableObject and
 * sends its gestures back to the view model. A tap selects the element. A double tap resets the
 * element's transform and saves. A transform change writes offset, scale and rotation into the
 * view model. Taps and transform changes only take effect while visible is true, and transform
 * events are forwarded to the caller unchanged. Delete requests reach the view model whether or
 * not the preview is visible.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.composes.transform.TapEvent
import cn.galvadex.aviewer.composes.transform.TransformConfig
import cn.galvadex.aviewer.composes.transform.TransformEvent
import cn.galvadex.aviewer.composes.transform.TransformableObject

import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.svg.SvgDecoder

/**
 * 轨迹预览组件
 * 在预览图上加载已标记的轨迹svg图形
 */
@Composable
fun PosterTrackPreview(
    visible: Boolean,
    transformConfig: TransformConfig,
    posterViewModel: PosterViewModel,
    onTransformEvent: (TransformEvent) -> Unit
) {
    val context = LocalContext.current
    // Collecting these flows as state recomposes the preview whenever the elements, the selection
    // or the template flag change.
    val posterState by posterViewModel.posterState.collectAsState()
    val isApplyingTemplate by posterViewModel.isApplyingTemplate.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // 渲染所有轨迹元素
        posterState.trackElements.values.forEach { trackElement ->
            key(trackElement.id) {
                // The border shows only when this element is selected and the preview is visible.
                // A hidden preview keeps its selection but draws no border.
                val isSelected = posterState.selectedTrackElementId == trackElement.id

                // The element's stored offset, scale and rotation are passed in as the starting
                // transform. Live gesture updates come back through onTransformChange.
                TransformableObject(
                    config = transformConfig,
                    initialOffset = trackElement.offset,
                    initialScale = trackElement.scale,
                    initialRotation = trackElement.rotation,
                    showBorder = isSelected && visible,
                    content = {
                        val colorFilter = ColorFilter.tint(trackElement.color)

                        val svg = ImageRequest.Builder(context)
                            .data(trackElement.svgFilePath)
                            .decoderFactory(SvgDecoder.Factory())
                            .build()
                        AsyncImage(
                            model = svg,
                            contentDescription = "轨迹SVG",
                            modifier = Modifier
                                .size(200.dp)
                                .align(Alignment.Center)
                                .alpha(trackElement.alpha),
                            colorFilter = colorFilter,
                        )
                    },
                    onTransformEvent = { event ->
                        onTransformEvent(event)
                    },
                    onTapEvent = { event ->
                        if (visible) {
                            // Only Tap and DoubleTap are handled. Any other TapEvent is ignored.
                            when (event) {
                                is TapEvent.Tap -> {
                                    // Selection is keyed by the kind string "track" plus the
                                    // element id, so setSelectedElement can tell track ids apart
                                    // from other element kinds.
                                    posterViewModel.setSelectedElement("track", trackElement.id)
                                }

                                is TapEvent.DoubleTap -> {
                                    // A double tap resets the element to its neutral transform:
                                    // offset (0, 0), scale 1 and rotation 0.
                                    posterViewModel.updateTrackElement(
                                        id = trackElement.id,
                                        offset = Offset.Zero,
                                        scale = 1f,
                                        rotation = 0f
                                    )
                                    // The poster is saved here after the reset. Ordinary drags
                                    // only update the view model and do not call savePoster.
                                    posterViewModel.savePoster()
                                }

                                else -> {}
                            }
                        }
                    },
                    onTransformChange = { transformState ->
                        if (visible) {
                            // While a template is being applied, the first transform change only
                            // clears the flag. That change is dropped, so the template's values
                            // are not overwritten by it.
                            if (isApplyingTemplate) {
                                posterViewModel.setApplyingTemplateFalse()
                            } else {
                                // Selecting the element before updating it makes the border follow
                                // whichever element is being dragged, even if it was never tapped.
                                posterViewModel.setSelectedElement("track", trackElement.id)
                                posterViewModel.updateTrackElement(
                                    id = trackElement.id,
                                    offset = transformState.offset,
                                    scale = transformState.scale,
                                    rotation = transformState.rotation
                                )
                            }
                        }
                    },
                    onDelete = {
                        posterViewModel.showDeleteDialog("track", trackElement.id)
                    },
                )
            }
        }
    }
}
