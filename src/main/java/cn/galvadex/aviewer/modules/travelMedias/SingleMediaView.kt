/*
 * Displays one travel media entry full-screen and lets the user step through a list of entries. It
 * switches between three states: a full-screen player while a video plays, a gesture layer showing
 * an image or a video thumbnail, and a message when the file is missing. LaunchedEffect blocks
 * keyed on the inputs derive the neighbour entries, the thumbnails and the preview target. Drag
 * callbacks and navigation buttons only write shared state such as transitionProgress,
 * swipeDirection and isFlyingOut. Those writes restart the fly-out or spring-back effects, which
 * animate the shared progress in timed steps, and the fly-out ends by calling onNext or onPrevious
 * so the caller supplies the new media.
 */
package cn.galvadex.aviewer.modules.travelMedias

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.ui.theme.bodyNormal
import cn.galvadex.aviewer.ui.theme.labelBig
import cn.galvadex.aviewer.ui.theme.labelNormal
import cn.galvadex.aviewer.ui.theme.title8
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.DragDirection
import java.io.File
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.delay

/*
 * Shows a single travel media item, with video playback, video thumbnails,
 * and swipe gestures that move to the previous or next item.
 */
@Composable
fun SingleMediaView(
    media: TravelMediaEntity?,
    mediaList: List<TravelMediaEntity>,
    shouldAutoPlayVideo: Boolean = false,
    travelMediaViewModel: TravelMediaViewModel,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onVideoPlayStarted: () -> Unit = {},
    onClose: () -> Unit = {}
) {
    // The context feeds the Coil ImageRequest builders for the current and preview pictures.
    val context = LocalContext.current

    // 本地状态管理
    var isVideo = remember { mutableStateOf(false) }

    // 视频查看内部状态
    var isPlayingVideo by remember { mutableStateOf(false) }
    // Thumbnail of the shown media. It stays null for images, for missing files and until the view
    // model returns one, and while it is null the plain play button appears instead.
    var currentVideoThumbnail by remember { mutableStateOf<ImageBitmap?>(null) }
    // Thumbnail of the neighbour being previewed during a vertical drag or fly-out; it is
    // recomputed whenever currentPreviewMedia changes.
    var previewVideoThumbnail by remember { mutableStateOf<ImageBitmap?>(null) }
    // True only while the current thumbnail request is running, so the video branch shows the
    // loading text rather than a stale thumbnail or the play button.
    var isLoadingVideoThumbnail by remember { mutableStateOf(false) }
    // Set by a leftward horizontal swipe past the threshold and cleared by a rightward one; while
    // it is true, vertical drags no longer move the media.
    var showInfo by remember { mutableStateOf(false) }

    // 滑动手势状态
    var dragOffsetX by remember { mutableFloatStateOf(0f) }
    // Offsets start from zero at each drag start, so they measure the whole gesture rather than
    // the last move event.
    var dragOffsetY by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    var dragDirection by remember { mutableStateOf<DragDirection>(DragDirection.None) }
    // Vertical displacement as a fraction of half the screen height, since the current layer is
    // translated by transitionProgress * screenHeightPx * 0.5. Drags clamp it to -1..1, while the
    // fly-out pushes it to -3 or 3 (1.5 screen heights) before resetting it to zero.
    var transitionProgress by remember { mutableFloatStateOf(0f) }
    // Raising this starts the spring-back effect, which lowers it again when done, so each rise
    // from false to true runs one return animation.
    var isSwiping by remember { mutableStateOf(false) }
    // It also chooses which neighbour the media-change effect reloads into the preview while a
    // direction is still set.
    var swipeDirection by remember { mutableIntStateOf(0) } // 1: next, -1: previous, 0: none
    // While true, the current layer fades by flyOutProgress and the preview stays fully opaque;
    // the fly-out effect clears it after navigating.
    var isFlyingOut by remember { mutableStateOf(false) }
    // Rises from 0 to 1 across the 31 steps of the fly-out and drives the fade of the current
    // layer.
    var flyOutProgress by remember { mutableFloatStateOf(0f) }
    // The neighbour drawn next to the current media during a drag or fly-out; while it is null, no
    // preview layer is composed.
    var currentPreviewMedia by remember { mutableStateOf<TravelMediaEntity?>(null) }

    // 获取当前媒体索引
    val currentIndex = remember(media, mediaList) {
        // indexOfFirst compares with equals. A media that is null or absent yields -1, which is
        // raised to 0 so the counter reads as the first item.
        mediaList.indexOfFirst { it == media }.coerceAtLeast(0)
    }

    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp
    val density = LocalDensity.current
    // Pixel sizes are cached per density and size so the gesture and animation math works in the
    // same unit as pointer offsets and translationY.
    val screenHeightPx = remember(density, screenHeight) { with(density) { screenHeight.toPx() } }
    val screenWidthPx = remember(density, screenWidth) { with(density) { screenWidth.toPx() } }
    // A quarter of the screen width is the commit distance for both horizontal and vertical
    // swipes; on a 1080 px wide screen a drag must exceed 270 px.
    val swipeThreshold = remember(screenWidthPx) { screenWidthPx / 4 } // 1/4屏幕宽度

    // 相邻媒体
    var previousMedia by remember { mutableStateOf<TravelMediaEntity?>(null) }
    // The neighbours are held in state so the gesture lambdas and buttons read the latest values
    // after each media change.
    var nextMedia by remember { mutableStateOf<TravelMediaEntity?>(null) }

    // 判断当前媒体是否为视频
    LaunchedEffect(media, mediaList) {
        // Playable media go down the video path; a null media counts as not playable.
        isVideo.value = media?.let { isMediaCanPlay(it) } ?: false
        // 更新相邻媒体状态 - 使用 State<T> 来确保响应式更新
        if (mediaList.isNotEmpty() && media != null) {
            // Same lookup rule as currentIndex: an entry not in the list is treated as index 0, so
            // previousMedia is null and nextMedia is the second item if there is one.
            val currentIdx = mediaList.indexOf(media).coerceAtLeast(0)
            previousMedia = if (currentIdx > 0) mediaList[currentIdx - 1] else null
            // For a list of three with the current entry at index 2, previousMedia is the item at
            // index 1 and nextMedia is null. That hides the down button and blocks upward swipes.
            nextMedia = if (currentIdx < mediaList.size - 1) mediaList[currentIdx + 1] else null

            // 更新当前预览媒体
            when (swipeDirection) {
                // If a swipe direction is still set, the preview target is refreshed from the
                // recomputed neighbours so the layer keeps showing the matching item.
                1 -> currentPreviewMedia = nextMedia // 显示下一张
                -1 -> currentPreviewMedia = previousMedia // 显示上一张
            }
        }
    }

    // 计算最终URI
    val localUri = remember(media) {
        // A URI stored on the entity wins; otherwise the public file path is wrapped as a file
        // URI.
        media?.localUri ?: Uri.fromFile(File(media?.publicFilePath.toString()))
    }

    // Recomputed only when the previewed entity changes; it is null when nothing is previewed,
    // which keeps the preview layers out.
    val previewUri = remember(currentPreviewMedia) {
        currentPreviewMedia?.let { previewMedia ->
            previewMedia.localUri ?: Uri.fromFile(File(previewMedia.publicFilePath))
        }
    }

    // A stored localUri counts as present without being probed; only a bare file path is checked
    // on disk. A null media leaves this null, so each == true test below treats it as missing.
    val fileExists = remember(media) {
        media?.let {
            it.localUri != null || File(it.publicFilePath).exists()
        }
    }

    // 加载当前媒体缩略图
    LaunchedEffect(localUri, isVideo.value, fileExists) {
        // Runs again whenever the URI, media type or existence changes, so each new current entry
        // gets its own thumbnail and an image clears the previous one.
        if (isVideo.value && fileExists == true) {
            isLoadingVideoThumbnail = true
            // The loading flag is set before the view model call and cleared after it, so the
            // loading text covers the whole request.
            currentVideoThumbnail = travelMediaViewModel.loadVideoThumbnail(localUri)
            isLoadingVideoThumbnail = false
        }else {
            currentVideoThumbnail = null
        }
    }

    // 加载预览媒体缩略图
    LaunchedEffect(previewUri, currentPreviewMedia) {
        // Only playable neighbours get a thumbnail; image neighbours are loaded by Coil directly,
        // so for them this stays null.
        previewVideoThumbnail = currentPreviewMedia?.let { previewMedia ->
            if (isMediaCanPlay(previewMedia) && previewUri != null) {
                travelMediaViewModel.loadVideoThumbnail(previewUri)
            } else null
        }
    }

    // 处理自动播放
    LaunchedEffect(shouldAutoPlayVideo, isVideo.value, localUri) {
        // Fires when the caller asks for autoplay on a playable entry that is not already playing.
        // If any key changes during the 300 ms wait, the effect is cancelled and playback does not
        // start.
        if (shouldAutoPlayVideo && isVideo.value && !isPlayingVideo) {
            delay(300)
            isPlayingVideo = true
            // The caller gets the same notification that a manual tap on the thumbnail or play
            // button sends.
            onVideoPlayStarted()
        }
    }


    // 处理飞出动画
    LaunchedEffect(isFlyingOut, swipeDirection) {
        // Started by a committed vertical swipe or a navigation button. Both set swipeDirection
        // before isFlyingOut, so the two values agree when this effect runs.
        if (isFlyingOut && (swipeDirection == 1 || swipeDirection == -1)) {
            // Next sends the media up out of view and previous sends it down, each to 1.5 screen
            // heights away.
            val targetOffset = if (swipeDirection == 1) -screenHeightPx * 1.5f else screenHeightPx * 1.5f
            // The animation resumes from wherever the drag left the layer. Example on a 2000 px
            // tall screen after a next button press: progress -0.6 gives -600 px, the target is
            // -3000 px, and at step 15 the layer sits at -1800 px, which is progress -1.8.
            val currentOffset = transitionProgress * screenHeightPx * 0.5f

            // 执行飞出动画
            for (i in 0..30) {
                val progress = i / 30f
                val currentPixel = currentOffset + (targetOffset - currentOffset) * progress
                transitionProgress = currentPixel / (screenHeightPx * 0.5f)
                flyOutProgress = progress
                delay(10)
            }

            // 动画结束后重置状态并切换媒体
            if (swipeDirection == 1) {
                // Navigation is requested only after the animation, so the caller swaps in the new
                // media once the old one is off screen.
                onNext()
            } else {
                onPrevious()
            }

            // Resetting here returns the layer to rest for the next media and drops the preview.
            // Clearing isFlyingOut lets a later fly-out restart this effect.
            transitionProgress = 0f
            flyOutProgress = 0f
            isFlyingOut = false
            swipeDirection = 0
            currentPreviewMedia = null
        }
    }

    // 处理返回原位动画
    LaunchedEffect(isSwiping) {
        // Spring-back is skipped while a fly-out owns transitionProgress, so the two animations do
        // not write it at the same time.
        if (isSwiping && !isFlyingOut) {
            // 让内容回弹到原位
            val currentProgress = transitionProgress
            // 21 steps scale the saved progress linearly to zero over roughly 200 ms; starting
            // from 0.4, the layer reaches 0.2 at step 10.
            for (i in 0..20) {
                val progress = i / 20f
                transitionProgress = currentProgress * (1 - progress)
                delay(10)
            }
            transitionProgress = 0f
            // Lowering the flag lets the next rise act as a fresh key, so a later swipe that falls
            // short animates back again.
            isSwiping = false
            // Clearing the preview removes the neighbour layer once the media is back in place.
            currentPreviewMedia = null
        }
    }

    // 主要内容显示区域
    if (isVideo.value && isPlayingVideo) {
        // 全屏视频播放
        Box(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // While playing, the gesture layer is not composed, and the player gets the same URI
            // as the thumbnail. Reaching the end or pressing close leaves playback and calls
            // onClose, while an error only leaves playback and returns to the thumbnail view.
            VideoPlayer(
                uri = localUri,
                autoPlay = true,
                onVideoEnded = {
                    isPlayingVideo = false
                    onClose()
                },
                onError = {
                    // 播放出错时退出播放状态
                    isPlayingVideo = false
                },
                modifier = Modifier.fillMaxSize()
            )

            // 关闭按钮
            IconButton(
                onClick = {
                    isPlayingVideo = false
                    onClose()
                },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp)
                    .size(48.dp)
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = null,
                )
            }
        }
    } else {
        // 手势监听层
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                .pointerInput(Unit) {
                    // With key Unit, the gesture block is installed once and not restarted.
                    // State-backed variables are read fresh on each event, while plain values such
                    // as swipeThreshold and screenHeightPx keep what they held when the block
                    // started.
                    detectDragGestures(
                        onDragStart = {
                            dragOffsetX = 0f
                            dragOffsetY = 0f
                            isDragging = true
                            dragDirection = DragDirection.None
                        },
                        onDragEnd = {
                            isDragging = false
                            if (abs(dragOffsetX) > abs(dragOffsetY)) {
                                // 横向滑动切换信息面板
                                if (dragOffsetX < -swipeThreshold) {
                                    // Dragging left past the threshold opens the info panel and
                                    // dragging right past it closes it; shorter horizontal drags
                                    // change nothing.
                                    showInfo = true
                                } else if (dragOffsetX > swipeThreshold) {
                                    showInfo = false
                                }
                                // A mostly horizontal gesture may still have moved the media while
                                // it was briefly vertical, so any leftover progress springs back.
                                if (transitionProgress != 0f) isSwiping = true
                            } else if (dragOffsetY < -swipeThreshold && nextMedia != null) {
                                // Dragging up past the threshold commits to the next entry, but
                                // only when one exists; the preview is pinned before the fly-out
                                // starts.
                                currentPreviewMedia = nextMedia
                                swipeDirection = 1
                                flyOutProgress = 0f
                                isFlyingOut = true
                            } else if (dragOffsetY > swipeThreshold && previousMedia != null) {
                                // Dragging down past the threshold commits to the previous entry
                                // under the same conditions.
                                currentPreviewMedia = previousMedia
                                swipeDirection = -1
                                flyOutProgress = 0f
                                isFlyingOut = true
                            } else {
                                // Any vertical drag short of the threshold, or a swipe toward a
                                // neighbour that does not exist, springs back to rest.
                                isSwiping = true
                            }
                            dragDirection = DragDirection.None
                        },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            dragOffsetX += dragAmount.x
                            dragOffsetY += dragAmount.y
                            if (!showInfo && abs(dragOffsetY) > abs(dragOffsetX)) {
                                // Up-drags preview the next entry and down-drags the previous one,
                                // and the choice follows the sign if it flips mid-gesture.
                                currentPreviewMedia = if (dragOffsetY < 0) nextMedia else previousMedia
                                // Example on a 2000 px tall screen: a 400 px upward drag gives
                                // -0.4, which moves the layer 400 px up and shows the preview at
                                // alpha 0.32. Beyond 1000 px the value stays at -1.
                                transitionProgress = (dragOffsetY / (screenHeightPx * 0.5f)).coerceIn(-1f, 1f)
                            }
                        }
                    )
                }
        ) {
            // The image branch, the video branch and the info panel all need an existing file;
            // otherwise only the missing-file message and its buttons appear.
            if (fileExists == true) {
                if (isVideo.value) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // 当前媒体
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer {
                                    // Same translation formula as the image branch, so the video
                                    // thumbnail also follows the finger.
                                    translationY = transitionProgress * screenHeightPx * 0.5f
                                    alpha = if (isFlyingOut) 1f - flyOutProgress else 1f
                                }
                        ) {
                            // The loading text takes precedence over any older thumbnail while a
                            // request is running.
                            if (isLoadingVideoThumbnail) {
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(text = "加载中...", color = Color.White, fontSize = 14.sp)
                                }
                            } else if (currentVideoThumbnail != null) {
                                // 当前媒体视频缩略图预览
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The box takes the thumbnail's width-to-height ratio. A
                                    // 1920×1080 frame gives 1.78, so the box is as tall as the
                                    // screen width divided by that.
                                    Box(
                                        modifier = Modifier
                                            .aspectRatio(currentVideoThumbnail!!.width.toFloat() / currentVideoThumbnail!!.height)
                                            .fillMaxWidth()
                                            .clickable {
                                                // Tapping the thumbnail or the play icon both switch
                                                // to the player and notify the caller.
                                                isPlayingVideo = true
                                                onVideoPlayStarted()
                                            }
                                    ) {
                                        Image(
                                            bitmap = currentVideoThumbnail!!,
                                            contentDescription = "当前视频",
                                            modifier = Modifier.fillMaxSize(),
                                            contentScale = ContentScale.FillWidth
                                        )

                                        // 播放按钮覆盖
                                        Box(
                                            modifier = Modifier.fillMaxSize(),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Icon(
                                                imageVector = Icons.Filled.PlayArrow,
                                                contentDescription = "播放视频",
                                                modifier = Modifier
                                                    .size(64.dp)
                                                    .clickable {
                                                        isPlayingVideo = true
                                                        onVideoPlayStarted()
                                                    }
                                            )
                                        }
                                    }
                                }
                            } else {
                                // 缩略图不可用时直接显示播放按钮
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                                        .clickable {
                                            // With no thumbnail, the whole area acts as the play
                                            // control.
                                            isPlayingVideo = true
                                            onVideoPlayStarted()
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.PlayArrow,
                                        contentDescription = "播放视频",
                                        modifier = Modifier.size(64.dp),
                                        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
                                    )
                                }
                            }
                        }

                        // 预览媒体
                        if (currentPreviewMedia != null && previewUri != null) {
                            // Drawn after the current layer, so in the video branch the preview
                            // sits on top. It fades in with the drag and becomes fully opaque
                            // during a fly-out.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .graphicsLayer {
                                        // The 0.8 factor caps opacity during the drag, so the
                                        // current media stays visible under the preview until the
                                        // fly-out.
                                        alpha = if (isFlyingOut) 1f else abs(transitionProgress) * 0.8f
                                    }
                            ) {
                                // The preview thumbnail can still be null while loading or for an
                                // image neighbour; in that case only a play icon is shown.
                                if (previewVideoThumbnail != null) {
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Box(
                                            modifier = Modifier
                                                .aspectRatio(previewVideoThumbnail!!.width.toFloat() / previewVideoThumbnail!!.height)
                                                .fillMaxWidth()
                                        ) {
                                            Image(
                                                bitmap = previewVideoThumbnail!!,
                                                contentDescription = "视频预览",
                                                modifier = Modifier.fillMaxSize(),
                                                contentScale = ContentScale.FillWidth
                                            )
                                            Box(
                                                modifier = Modifier.fillMaxSize(),
                                                contentAlignment = Alignment.Center
                                            ) {
                                                Icon(
                                                    imageVector = Icons.Filled.PlayArrow,
                                                    contentDescription = "视频预览",
                                                    modifier = Modifier.size(64.dp),
                                                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .background(MaterialTheme.colorScheme.surfaceContainerLowest),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            imageVector = Icons.Filled.PlayArrow,
                                            contentDescription = "视频预览",
                                            modifier = Modifier.size(64.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // In the image branch the preview is drawn first, so it lies under the current
                    // picture and shows through as that layer moves away and fades.
                    Box(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // 显示预览媒体
                        if (currentPreviewMedia != null && previewUri != null) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .graphicsLayer {
                                        alpha = if (isFlyingOut) 1f else abs(transitionProgress) * 0.8f
                                    }
                            ) {
                                // Coil loads the neighbour from previewUri and fits it inside the
                                // screen without cropping.
                                AsyncImage(
                                    model = ImageRequest.Builder(context)
                                        .data(previewUri)
                                        .build(),
                                    contentDescription = "预览图片",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }

                        // 当前图片
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer {
                                    // Only this layer moves; the preview underneath stays in
                                    // place.
                                    translationY = transitionProgress * screenHeightPx * 0.5f
                                    alpha = if (isFlyingOut) 1f - flyOutProgress else 1f
                                }
                        ) {
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(localUri)
                                    .build(),
                                contentDescription = "当前图片",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit
                            )
                        }

                        // 导航提示和指示器
                        if (mediaList.size > 1) {
                            // The counter and buttons appear only in the image branch, and only
                            // when there are two or more entries.
                            Column(
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .padding(bottom = 16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // One-based position: the second of five entries reads 2/5.
                                Text(
                                    text = "${currentIndex + 1}/${mediaList.size}",
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 14.sp
                                )
                                Row(
                                    modifier = Modifier.padding(top = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    if (previousMedia != null) {
                                        // The buttons imitate a drag. Previous starts at +0.6 (30%
                                        // of the screen height down) and next at -0.6, and both
                                        // then run the same fly-out as a swipe.
                                        IconButton(
                                            onClick = {
                                                currentPreviewMedia = previousMedia
                                                swipeDirection = -1
                                                transitionProgress = 0.6f
                                                isFlyingOut = true
                                            },
                                            modifier = Modifier.size(40.dp)
                                        ) {
                                            Icon(
                                                imageVector = Icons.Filled.KeyboardArrowUp,
                                                contentDescription = null
                                            )
                                        }
                                    }
                                    if (nextMedia != null) {
                                        IconButton(
                                            onClick = {
                                                currentPreviewMedia = nextMedia
                                                swipeDirection = 1
                                                transitionProgress = -0.6f
                                                isFlyingOut = true
                                            },
                                            modifier = Modifier.size(40.dp)
                                        ) {
                                            Icon(
                                                imageVector = Icons.Filled.KeyboardArrowDown,
                                                contentDescription = null
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Laid over the media in either branch and slides in from the right edge; its
                // visibility depends on showInfo alone.
                AnimatedVisibility(
                    visible = showInfo,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.surfaceContainerLowest.copy(alpha = 0.9f)),
                    enter = slideInHorizontally(
                        initialOffsetX = { width -> width } // 从右侧进入
                    ),
                    exit = slideOutHorizontally(
                        targetOffsetX = { width -> width } // 向右侧退出
                    )
                ) {
                    // 生成详细信息
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(
                            "媒体信息",
                            modifier = Modifier.padding(bottom = 24.dp),
                            style = title8()
                        )
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .background(
                                    MaterialTheme.colorScheme.surface.copy(alpha = 0.3f),
                                    RoundedCornerShape(8.dp)
                                )
                                .padding(16.dp)
                        ) {
                            Column {
                                media?.let {
                                    // The entry id is passed as the timestamp that is formatted as
                                    // the capture time.
                                    Text(
                                        "拍摄时间: ${
                                            DateTimeFormatDetector.parseTimestampToDateTimeFormat(it.id)
                                        }",
                                        modifier = Modifier.padding(bottom = 8.dp),
                                        style = bodyNormal()
                                    )
                                } ?: Text("媒体信息为空", style = bodyNormal())
                            }
                        }
                        Text("向右滑动返回图片",
                            modifier = Modifier.padding(top = 24.dp),
                            style = labelNormal())
                    }
                }
            } else {
                // 文件不存在
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = "媒体文件不存在",
                            modifier = Modifier.padding(bottom = 16.dp),
                            style = labelBig()
                        )
                        // The missing-file view keeps navigation so the user can leave a broken
                        // entry; buttons appear only for neighbours that exist.
                        if (mediaList.isNotEmpty()) {
                            Row(
                                modifier = Modifier.padding(top = 8.dp),
                                horizontalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                if (previousMedia != null) {
                                    // Same fly-out start values as the image-branch buttons, with
                                    // larger 48 dp targets.
                                    IconButton(
                                        onClick = {
                                            currentPreviewMedia = previousMedia
                                            swipeDirection = -1
                                            transitionProgress = 0.6f
                                            isFlyingOut = true
                                        },
                                        modifier = Modifier.size(48.dp)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Filled.KeyboardArrowUp,
                                            contentDescription = null
                                        )
                                    }
                                }
                                if (nextMedia != null) {
                                    IconButton(
                                        onClick = {
                                            currentPreviewMedia = nextMedia
                                            swipeDirection = 1
                                            transitionProgress = -0.6f
                                            isFlyingOut = true
                                        },
                                        modifier = Modifier.size(48.dp)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Filled.KeyboardArrowDown,
                                            contentDescription = null
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun PreviewSingleMediaViewImage(){
     // The samples have no localUri, so what renders depends on whether their file paths exist on
     // the device; if they do not, the missing-file view is shown.
     SingleMediaView(
         mediaList = allMedias,
         media = allMedias.first(),
         shouldAutoPlayVideo = false,
         travelMediaViewModel = viewModel(),
         onPrevious = {},
         onNext = {}
     )
}

@Preview
@Composable
fun PreviewSingleMediaViewVideo(){
    // Uses the last sample, the video entry, to exercise the video branch.
    SingleMediaView(
        mediaList = allMedias,
        media = allMedias.last(),
        shouldAutoPlayVideo = false,
        travelMediaViewModel = viewModel(),
        onPrevious = {},
        onNext = {}
    )
}

@Preview
@Composable
fun PreviewSingleMediaViewButEmpty(){
    // A null media with an empty list gives a null fileExists and no neighbours, so only the
    // missing-file text is shown, with no buttons.
    SingleMediaView(
        mediaList = emptyList(),
        media = null,
        shouldAutoPlayVideo = false,
        travelMediaViewModel = viewModel(),
        onPrevious = {},
        onNext = {}
    )
}

/**
 * Sample media for the previews: an image first, a video last.
 */
private val allMedias = listOf(
    TravelMediaEntity(
        id = 1714525200000,
        trackId = UUID(0L, 0L),
        lat = 39.9042,
        lng = 116.4074,
        publicFilePath = "/storage/emulated/0/DCIM/Camera/IMG_20240501_090000.jpg",
        localUri = null,
        pinType = 18
    ),
    TravelMediaEntity(
        id = 1714528800000,
        trackId = UUID(0L, 0L),
        lat = 39.9163,
        lng = 116.3972,
        publicFilePath = "/storage/emulated/0/DCIM/Camera/VID_20240501_100000.mp4",
        localUri = null,
        pinType = 19
    )
)
