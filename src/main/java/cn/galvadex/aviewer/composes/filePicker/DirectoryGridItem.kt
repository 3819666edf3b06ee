/*
 * Lays out a tile: a square, rounded, faintly grey box with the folder icon centred and the name
 * pinned to the bottom-left. The whole tile is the click target.
 */
package cn.galvadex.aviewer.composes.filePicker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R

/**
 * 目录网格项：文件夹图标和目录名，点击进入该目录
 */
@Composable
fun DirectoryGridItem(
    name: String,
    onClick: () -> Unit
) {
    // aspectRatio(1f) makes the height equal the width the grid cell gives. clip comes before
    // background and clickable, so both the fill and the ripple follow the 4dp corners.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(4.dp))
            .background(Color.Gray.copy(alpha = 0.2f))
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = R.drawable.folder),
            contentDescription = "目录",
            modifier = Modifier.size(32.dp),
            tint = Color.Gray.copy(alpha = 0.5f)
        )
        // align(BottomStart) overrides the box's Center alignment for this child only; one line
        // with an ellipsis keeps a long name from growing into the icon.
        Text(
            text = name,
            modifier = Modifier
                .padding(8.dp)
                .align(Alignment.BottomStart),
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
