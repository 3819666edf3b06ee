/*
 * Renders travel media as a grid of square thumbnails. ThumbnailGrid lays out an adaptive grid
 * keyed by media id and hands each entity to ThumbnailItem. ThumbnailItem resolves a Uri, with the
 * local Uri first and the public file path second, and checks whether the item is a video through
 * isMediaCanPlay. It then draws either a frame cached or loaded by TravelMediaViewModel or a Coil
 * image load of the Uri. Taps and long presses go to the caller's callbacks, and the caller owns
 * the selection, which is only displayed here.
 */
package cn.galvadex.aviewer.modules.travelMedias

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.composes.SelectMark
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.utils.file.FileTypeDetector
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import java.io.File

@Composable
fun ThumbnailGrid(
    medias: List<TravelMediaEntity>,
    isSelectionMode: Boolean = false,
    selectedMediaIds: Set<Long> = emptySet(),
    travelMediaViewModel: TravelMediaViewModel,
    onMediaClick: (TravelMediaEntity) -> Unit,
    onMediaLongClick: (TravelMediaEntity) -> Unit = {}
) {
    // An empty list shows a centred placeholder text instead of an empty grid.
    if (medias.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "没有文件",
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    } else {
        // Adaptive columns fit as many 120dp-minimum cells as the width allows. For example, a
        // 400dp width with 2dp spacing gives 3 columns, each (400 - 2*2) / 3 = 132dp wide.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(120.dp),
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Items are keyed by media.id, so ids must be unique within the list, because
            // LazyVerticalGrid rejects duplicate keys. The key also ties each item's remembered
            // state to its id rather than to its position.
            items(
                count = medias.size,
                key = { index -> medias[index].id }
            ) { index ->
                val media = medias[index]
                // A media whose id is absent from selectedMediaIds is drawn as unselected.
                val isSelected = selectedMediaIds.contains(media.id)
                ThumbnailItem(
                    media = media,
                    isSelected = isSelected,
                    isSelectionMode = isSelectionMode,
                    travelMediaViewModel = travelMediaViewModel,
                    onClick = { onMediaClick(media) },
                    onLongClick = { onMediaLongClick(media) }
                )
            }
        }
    }
}

@Composable
fun ThumbnailItem(
    media: TravelMediaEntity,
    isSelected: Boolean = false,
    isSelectionMode: Boolean = false,
    travelMediaViewModel: TravelMediaViewModel,
    onClick: () -> Unit,
    onLongClick: () -> Unit = {},
) {
    val context = LocalContext.current

    // A non-null localUri wins; otherwise a file Uri is built from publicFilePath. The value is
    // recomputed only when media changes.
    val uri: Uri = remember(media) {
        media.localUri ?: Uri.fromFile(File(media.publicFilePath))
    }
    // The Uri's string form is the key for the view model's thumbnail cache.
    val uriKey = remember(uri) { uri.toString() }

    val isVideo = remember(media) {
        isMediaCanPlay(media)
    }

    // 使用缓存的缩略图作为初始状态
    var videoThumbnail by remember {
        // The state is seeded from the cache so that a frame loaded earlier shows on first
        // composition without a new load. Because remember has no keys here, the cache is read
        // only once while this item stays in composition.
        mutableStateOf(travelMediaViewModel.getCachedVideoThumbnail(uriKey))
    }

    // 如果没有缓存，则加载缩略图
    LaunchedEffect(isVideo, uriKey) {
        // The effect restarts when isVideo or uriKey changes, and it loads only for videos that
        // have no frame yet. If the load returns null, the Coil fallback branch keeps showing.
        if (isVideo && videoThumbnail == null) {
            videoThumbnail = travelMediaViewModel.loadVideoThumbnail(uri)
        }
    }

    // The aspect ratio of 1 makes every cell square, and detectTapGestures sends taps to onClick
    // and long presses to onLongClick.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(4.dp))
            .pointerInput(Unit) {
                detectTapGestures(
                    onTap = { onClick() },
                    onLongPress = { onLongClick() }
                )
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The extracted frame is used only when the item is a video and a bitmap exists; the !!
        // below depends on this null check.
        if (isVideo && videoThumbnail != null) {
            // 显示视频缩略图
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    bitmap = videoThumbnail!!,
                    contentDescription = "视频缩略图",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // 重叠播放图标
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.scrim),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = "视频",
                        modifier = Modifier.size(32.dp),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        } else {
            // 显示图片或未加载缩略图的视频
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(uri)
                    .crossfade(true)
                    .build(),
                contentDescription = "缩略图",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // A video with no extracted frame still gets the Coil load of its Uri, with the same
            // scrim and play icon overlaid.
            if (isVideo) {
                // 重叠播放图标
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.scrim),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = "视频",
                        modifier = Modifier.size(32.dp),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }

        // 选择标记
        if (isSelectionMode) {
            // SelectMark receives the same onClick as the cell, and it appears only in selection
            // mode.
            SelectMark(isSelected, onClick)
        }
    }
}


/**
 * Video detection follows the same order as the Uri in ThumbnailItem, using localUri when present
 * and publicFilePath otherwise. That string is lowercased before it is passed to
 * FileTypeDetector.isVideoFile.
 */
fun isMediaCanPlay(media: TravelMediaEntity): Boolean {
    return FileTypeDetector.isVideoFile(
        if (media.localUri == null) media.publicFilePath.lowercase()
        else media.localUri.toString().lowercase()
    )
}
