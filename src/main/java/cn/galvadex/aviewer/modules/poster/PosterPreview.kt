/*
 * Draws the editable poster preview: a bordered, clipped canvas sized to the poster's aspect ratio
 * within the available space, with an optional background image, then photo, track and text
 * layers, and a delete confirmation dialog on top. All displayed data is read from the
 * PosterViewModel's state flows, so the view model changes state and this composable only
 * recomposes from it. User actions go back to the view model: tapping empty space clears the
 * selection, canvas size changes are reported, and the end of each drag, zoom or rotation triggers
 * a save.
 */
package cn.galvadex.aviewer.modules.poster

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonNormal
import cn.galvadex.aviewer.composes.transform.DoubleTapBehavior
import cn.galvadex.aviewer.composes.transform.DragEvent
import cn.galvadex.aviewer.composes.transform.RotationEvent
import cn.galvadex.aviewer.composes.transform.TransformConfig
import cn.galvadex.aviewer.composes.transform.TransformEvent
import cn.galvadex.aviewer.composes.transform.ZoomEvent
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade

/**
 * 海报预览画布
 */
@Composable
fun PosterPreview(
    isInitialized: Boolean,
    posterViewModel: PosterViewModel
) {
    val context = LocalContext.current
    // Any change to the poster state recomposes the whole canvas, including the size choice and
    // every layer below.
    val posterState by posterViewModel.posterState.collectAsState()

    // The config is remembered once and never reassigned, so all three layers share one instance
    // across recompositions. It allows up to 5x zoom, snaps rotation to multiples of 45 degrees,
    // and makes a double tap only reset.
    val transformConfig by remember {
        mutableStateOf(
            TransformConfig(
                enableDrag = true,
                enableRotate = true,
                enableScale = true,
                enableRotationSnap = true,
                doubleTapBehavior = DoubleTapBehavior.RESET_ONLY,
                resetAnimationDuration = 500,
                maxScale = 5f,
                snapAngles = listOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f)
            )
        )
    }

    // The tap handler has no ripple. It clears the selection only once initialized, and the lambda
    // is keyed on isInitialized so it never keeps a stale flag.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = remember(isInitialized, posterViewModel) {
                    { if (isInitialized) posterViewModel.clearSelectedElement() }
                }
            )
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .background(posterState.backgroundColor)
                .border(1.dp, Color.Gray)
                .clipToBounds()
                .then(
                    if (posterState.posterScaleRatio == 0f) {
                        // A ratio of 0 is treated as unset, so the canvas fills the whole
                        // available area.
                        Modifier.fillMaxSize()
                    } else if (posterState.posterScaleRatio > (maxWidth / maxHeight)) {
                        // maxWidth / maxHeight divides Dp by Dp and gives a plain Float. In a
                        // 400x800 dp area that is 0.5, so a poster ratio of 0.75 is relatively
                        // wider: it fills the 400 dp width and gets about 533 dp of height.
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(posterState.posterScaleRatio)
                    } else {
                        // With a ratio at or below the area's, the height is filled instead. For a
                        // ratio of 0.4 in the same 400x800 area, that gives 800 dp high by 320 dp
                        // wide.
                        Modifier
                            .fillMaxHeight()
                            .aspectRatio(posterState.posterScaleRatio)
                    }
                )
                .onSizeChanged { size ->
                    if (isInitialized) {
                        // The size comes in pixels and is converted to a float Size. Changes that
                        // happen before initialization are not reported, so the view model only
                        // receives sizes measured once initialized.
                        posterViewModel.updatePreviewSize(size.toSize())
                    }
                }
        ) {
            posterState.backgroundImageUri?.let { backgroundUri ->
                // 附加版本号，使图片更新后重新加载
                val imageUrl = remember(backgroundUri, posterState.backgroundImageVersion) {
                    val parsedUri = Uri.parse(backgroundUri)
                    if (parsedUri.query != null) {
                        "$backgroundUri&v=${posterState.backgroundImageVersion}"
                    } else {
                        "$backgroundUri?v=${posterState.backgroundImageVersion}"
                    }
                }

                // Crop scaling fills the whole canvas without distortion, cutting off overflow,
                // and the alpha from state fades the image over the background color.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = "背景图片",
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(posterState.backgroundImageAlpha),
                    contentScale = ContentScale.Crop
                )
            }

            // Box stacks children in declaration order, so photos sit above the background, tracks
            // above photos, and text on top. An empty list skips its layer entirely.
            if (posterState.photoElements.isNotEmpty()) {
                // Each layer receives the same save-on-gesture-end handler, remembered per view
                // model so the lambda instance stays stable across recompositions.
                PosterPhotoPreview(
                    active = isInitialized,
                    transformConfig = transformConfig,
                    posterViewModel = posterViewModel,
                    onTransformEvent = remember(posterViewModel) {
                        { event -> saveAfterTransform(posterViewModel, event) }
                    }
                )
            }

            if (posterState.trackElements.isNotEmpty()) {
                PosterTrackPreview(
                    visible = isInitialized,
                    transformConfig = transformConfig,
                    posterViewModel = posterViewModel,
                    onTransformEvent = remember(posterViewModel) {
                        { event -> saveAfterTransform(posterViewModel, event) }
                    }
                )
            }

            if (posterState.textElements.isNotEmpty()) {
                PosterTextPreview(
                    enabled = isInitialized,
                    transformConfig = transformConfig,
                    posterViewModel = posterViewModel,
                    onTransformEvent = remember(posterViewModel) {
                        { event -> saveAfterTransform(posterViewModel, event) }
                    }
                )
            }

            // A non-null value marks an element awaiting deletion and keeps the dialog open.
            // Dismissing and cancelling both call hideDeleteDialog, and the confirm button
            // receives that value to act on.
            val showDeleteDialogFor by posterViewModel.showDeleteDialogFor.collectAsState()
            if (showDeleteDialogFor != null) {
                AlertDialog(
                    onDismissRequest = remember(posterViewModel) {
                        { posterViewModel.hideDeleteDialog() }
                    },
                    title = {
                        AlertDialogTitle()
                    },
                    text = {
                        AlertDialogText()
                    },
                    confirmButton = {
                        posterPreviewConfirmButton(showDeleteDialogFor, posterViewModel)
                    },
                    dismissButton = {
                        IconButtonNormal(
                            iconId = R.drawable.close14,
                            text = "取消",
                            onClick = remember(posterViewModel) {
                                { posterViewModel.hideDeleteDialog() }
                            }
                        )
                    },
                    shape = MaterialTheme.shapes.small,
                    containerColor = MaterialTheme.colorScheme.surface
                )
            }
        }
    }
}

// 拖动、缩放或旋转结束时保存海报
private fun saveAfterTransform(
    posterViewModel: PosterViewModel,
    event: TransformEvent
) {
    // Only the end phase of each gesture saves, so a continuous drag or pinch produces one save
    // rather than one per update. Any other event type is ignored.
    val shouldSave = when (event) {
        is TransformEvent.Drag -> event.event == DragEvent.DragEnd
        is TransformEvent.Zoom -> event.event == ZoomEvent.ZoomEnd
        is TransformEvent.Rotation -> event.event == RotationEvent.RotateEnd
        else -> false
    }
    if (shouldSave) {
        posterViewModel.savePoster()
    }
}
