/*
 * The outline image is decoded by Coil's SVG decoder and scaled to fit the tile. Tap and long
 * press go to the caller's callbacks, and in multi-select mode the overlaid mark sends its taps to
 * the same onClick.
 */
package cn.galvadex.aviewer.composes.trackPicker

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.composes.SelectMark
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.ui.theme.labelSmall
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.svg.SvgDecoder
import java.io.File

/**
 * 轨迹缩略图：显示 gps_files/<uuid>.svg 的轨迹轮廓和轨迹名称；
 * 多选时显示选中标记，高亮时显示主色边框。
 */
@Composable
fun TrackThumItem(
    modifier: Modifier = Modifier,
    track: TrackEntity,
    isSelected: Boolean = false,
    isMultiSelect: Boolean = false,
    isHighlighted: Boolean = false,
    onClick: () -> Unit,
    onLongClick: () -> Unit = {}
) {
    val context = LocalContext.current
    // Keyed on track.uuid, so recomposition reuses the request and only a different track builds a
    // new one.
    val svgRequest = remember(track.uuid) {
        // The file is FilePathConfig.gpsFilePath/<uuid>.svg; the SVG decoder factory is needed
        // because Coil's default decoders handle bitmaps, not SVG.
        ImageRequest.Builder(context)
            .data(File(FilePathConfig.gpsFilePath, "${track.uuid}.svg"))
            .decoderFactory(SvgDecoder.Factory())
            .build()
    }

    // Order matters: clip comes first so the background and the ripple stay inside the small
    // shape. The background is tinted with primary at 20% only when multi-select is on and this
    // track is selected. The border is 0dp and transparent unless the tile is highlighted.
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.small)
            .background(
                if (isMultiSelect && isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
                else MaterialTheme.colorScheme.surface
            )
            .border(
                width = if (isHighlighted) 2.dp else 0.dp,
                color = if (isHighlighted) MaterialTheme.colorScheme.primary else Color.Transparent,
                shape = MaterialTheme.shapes.small
            )
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // ContentScale.Fit keeps the whole outline visible at its own aspect ratio; the track name
        // doubles as the image's content description.
        AsyncImage(
            model = svgRequest,
            contentDescription = track.trackName,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )

        // Drawn after the image so it sits on top of it at the bottom edge, cut to one line with
        // an ellipsis.
        Text(
            text = track.trackName,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomStart)
                .padding(4.dp),
            style = labelSmall(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // 多选模式下显示勾选标记
        if (isMultiSelect) {
            SelectMark(
                selected = isSelected,
                onClick = onClick
            )
        }
    }
}
