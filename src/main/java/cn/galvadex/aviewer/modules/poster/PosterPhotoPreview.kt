/*
 * Draws every photo element of the poster held by the view model, stacked and centred in a
 * full-size box, each inside a transformable container that reports gestures. Gestures flow back
 * into the view model: taps select or reset an element, transform changes write offset, scale and
 * rotation back, and delete opens a delete dialog for that element. When active is false, taps and
 * transforms change nothing and no border shows, though transform events still go to the caller.
 * Rendering follows the latest poster state, so each view model update recomposes the elements.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.foundation.border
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.composes.transform.TapEvent
import cn.galvadex.aviewer.composes.transform.TransformConfig
import cn.galvadex.aviewer.composes.transform.TransformEvent
import cn.galvadex.aviewer.composes.transform.TransformState
import cn.galvadex.aviewer.composes.transform.TransformableObject

import coil3.compose.AsyncImage

@Composable
fun PosterPhotoPreview(
    active: Boolean,
    transformConfig: TransformConfig,
    posterViewModel: PosterViewModel,
    onTransformEvent: (TransformEvent) -> Unit
) {
    // Both values are observed as Compose state, so a new poster or template flag recomposes this
    // function with fresh element values.
    val poster by posterViewModel.posterState.collectAsState()
    val isApplyingTemplate by posterViewModel.isApplyingTemplate.collectAsState()
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Later elements in the map's iteration order are drawn on top of earlier ones, since Box
        // stacks its children in order.
        poster.photoElements.values.forEach { photoElement ->
            val selected = poster.selectedPhotoElementId == photoElement.id && active
            // Keying by id keeps each element's remembered composition state attached to that
            // element when others are added or removed.
            key(photoElement.id) {
                TransformableObject(
                    config = transformConfig,
                    initialOffset = photoElement.offset,
                    initialScale = photoElement.scale,
                    initialRotation = photoElement.rotation,
                    showBorder = selected,
                    onTransformEvent = { onTransformEvent(it) },
                    onTapEvent = { tapEvent ->
                        if (active) {
                            if (tapEvent is TapEvent.Tap)
                                posterViewModel.setSelectedElement("photo", photoElement.id)
                            else if (tapEvent is TapEvent.DoubleTap) {
                                // Double tap restores the identity transform: no offset, scale 1
                                // and no rotation.
                                posterViewModel.updatePhotoElement(
                                    photoElement.id, offset = Offset.Zero,
                                    scale = 1f,
                                    rotation = 0f
                                )
                            }
                        }
                    },
                    onTransformChange = { state: TransformState ->
                        if (active) {
                            // While a template is being applied, the first transform change only
                            // clears the flag and its offset, scale and rotation are dropped;
                            // later changes are saved.
                            if (isApplyingTemplate) {
                                posterViewModel.setApplyingTemplateFalse()
                            } else {
                                // Dragging an element also selects it, so its border appears while
                                // it is moved.
                                posterViewModel.setSelectedElement("photo", photoElement.id)
                                posterViewModel.updatePhotoElement(
                                    photoElement.id,
                                    offset = state.offset,
                                    scale = state.scale,
                                    rotation = state.rotation
                                )
                            }
                        }
                    },
                    onDelete = { posterViewModel.showDeleteDialog("photo", photoElement.id) },
                    content = {
                        AsyncImage(
                            model = photoElement.photoFilePath,
                            modifier = Modifier
                                .alpha(photoElement.alpha)
                                .size(photoElement.width, photoElement.height)
                                .border(1.dp, Color.White.copy(alpha = 0.5f))
                                .align(Alignment.Center),
                            contentDescription = "",
                            contentScale = ContentScale.Inside
                        )
                    }
                )
            }
        }
    }
}
