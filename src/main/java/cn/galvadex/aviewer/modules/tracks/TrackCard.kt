/*
 * Renders one track as a Material card that shows its name on one line and its formatted start
 * time and distance on a second line. The caller owns all state and passes it in: selection mode,
 * the checkbox value, whether the card is highlighted, and the click, long-click and checkbox
 * callbacks.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.ui.theme.bodyNormal
import cn.galvadex.aviewer.ui.theme.labelSmall
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.getDistance

@Composable
fun TrackCard(
    trackEntity: TrackEntity,
    checked: Boolean,
    isSelectionMode: Boolean,
    selected: Boolean = false,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Selection wins over toped, so a selected track that is also toped gets the translucent
    // primary tint, not the secondary color.
    val containerColor = if (selected) {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
    } else if (trackEntity.toped) {
        MaterialTheme.colorScheme.secondary
    } else {
        MaterialTheme.colorScheme.surface
    }

    // Click handling and size animation sit on the Surface, while the caller's modifier goes on
    // the inner Row. Any padding the caller passes therefore falls inside the clickable area.
    Surface(
        modifier = Modifier
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick
            )
            .animateContentSize(),
        shape = MaterialTheme.shapes.small,
        content = {
            Row(
                modifier = modifier.background(containerColor),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checkbox is only shown while selecting tracks
                if (isSelectionMode) {
                    // The checkbox keeps no state of its own. It shows the caller's checked value
                    // and reports each toggle through onCheckedChange.
                    Checkbox(
                        checked = checked,
                        onCheckedChange = onCheckedChange
                    )
                }
                // 轨迹名称，以及开始时间和距离
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(text = trackEntity.trackName, style = bodyNormal())
                    // When formatLocalDateTime returns null, the date part becomes empty. The line
                    // then starts with two spaces followed by the distance.
                    Text(
                        text = "${DateTimeFormatDetector.formatLocalDateTime(trackEntity.startTime) ?: ""}  ${getDistance(trackEntity.distance)}",
                        style = labelSmall()
                    )
                }
            }
        }
    )
}
