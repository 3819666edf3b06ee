/*
 * Draws each text element of the poster state as a label that can be moved, scaled and rotated,
 * centred in a full-size box, and sends gestures on each label back to PosterViewModel. State
 * comes from the view model's posterState and isApplyingTemplate flows, so any change the view
 * model makes redraws the labels. A tap selects an element, a double tap resets its transform, a
 * transform change writes offset, scale and rotation back, and a delete request opens the delete
 * dialog. When enabled is false, taps and transform changes are ignored and no border shows, but
 * transform events and delete still pass through.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextStyle
import cn.galvadex.aviewer.composes.text.BackgroundStyle
import cn.galvadex.aviewer.composes.text.KeyValueStyle
import cn.galvadex.aviewer.composes.text.KeyValueText
import cn.galvadex.aviewer.composes.text.StrokeStyle
import cn.galvadex.aviewer.composes.transform.TapEvent
import cn.galvadex.aviewer.composes.transform.TransformConfig
import cn.galvadex.aviewer.composes.transform.TransformEvent
import cn.galvadex.aviewer.composes.transform.TransformState
import cn.galvadex.aviewer.composes.transform.TransformableObject

@Composable
fun PosterTextPreview(
    enabled: Boolean,
    transformConfig: TransformConfig,
    posterViewModel: PosterViewModel,
    onTransformEvent: (event: TransformEvent) -> Unit,
) {
    // Both flows are collected as Compose state, so each new value recomposes this function and
    // the element map and selection are read from the latest snapshot.
    val state = posterViewModel.posterState.collectAsState()
    val templateApplyingFinished = posterViewModel.isApplyingTemplate.collectAsState()
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Iterates over map entries, so it.value is the element; in the lambdas below, it still
        // means this entry, except in onTransformEvent, where it is the event.
        state.value.textElements.forEach { it->
            val selected = state.value.selectedTextElementId == it.value.id && enabled
            // Keying by element id keeps each TransformableObject's remembered state with the same
            // element when elements are added, removed or reordered.
            key(it.value.id) {
                TransformableObject(
                    config = transformConfig,
                    initialOffset = it.value.offset,
                    initialScale = it.value.scale,
                    initialRotation = it.value.rotation,
                    showBorder = selected,
                    content = {
                        KeyValueText(
                            key = it.value.propertyName,
                            value = it.value.text,
                            style = KeyValueStyle(
                                keyStyle = TextStyle(
                                    color = it.value.color.copy(alpha = it.value.alpha),
                                    fontWeight = it.value.fontWeight,
                                    fontStyle = it.value.fontStyle
                                ),
                                layoutDirection = it.value.layoutDirection,
                                backgroundStyle = BackgroundStyle(
                                    color = it.value.textBgColor,
                                    padding = it.value.textBgPadding,
                                    opacity = it.value.textBgAlpha
                                ),
                                strokeStyle = StrokeStyle(
                                    color = it.value.strokeColor,
                                    thickness = it.value.strokeThickness,
                                    opacity = it.value.strokeAlpha
                                )
                            )
                        )
                    },
                    onTransformEvent = {
                        onTransformEvent(it)
                    },
                    onTapEvent = { tapEvent ->
                        if (enabled) {
                            // Only Tap and DoubleTap change anything; any other tap kind does
                            // nothing.
                            when (tapEvent) {
                                is TapEvent.Tap -> {
                                    posterViewModel.setSelectedElement("text", it.value.id)
                                }

                                is TapEvent.DoubleTap -> {
                                    // A double tap returns the element to its untransformed pose:
                                    // zero offset, scale 1 and no rotation.
                                    posterViewModel.updateTextElement(
                                        elementId = it.value.id,
                                        offset = Offset.Zero,
                                        scale = 1f,
                                        rotation = 0f
                                    )
                                }

                                else -> {}
                            }
                        }
                    },
                    onTransformChange = { state ->
                        if (enabled) {
                            // While the template flag is true, a transform change only clears the
                            // flag and is not stored, so the next change is the first one written
                            // to the element. Here state is the lambda's transform state, which
                            // shadows the collected poster state.
                            if (templateApplyingFinished.value) {
                                posterViewModel.setApplyingTemplateFalse()
                            } else {
                                // Selecting before updating makes the element being dragged the
                                // selected one, so its border shows while it moves.
                                posterViewModel.setSelectedElement("text", it.value.id)
                                posterViewModel.updateTextElement(
                                    elementId = it.value.id,
                                    offset = state.offset,
                                    scale = state.scale,
                                    rotation = state.rotation
                                )
                            }
                        }
                    },
                    onDelete = {
                        posterViewModel.showDeleteDialog("text", it.value.id)
                    }
                )
            }
        }
    }
}
