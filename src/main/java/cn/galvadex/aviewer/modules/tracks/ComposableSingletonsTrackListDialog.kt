/*
 * Keeps one reusable close-icon composable for the track list dialog, using the Material close
 * vector tinted with the current theme's onSurface color.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object ComposableSingletonsTrackListDialogKt {
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "关闭",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
