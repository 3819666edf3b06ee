/*
 * Draws a card that lists the given tracks, with each row showing the name, start time and
 * distance. Tapping a row navigates to that track's detail route and then calls onDismiss. The
 * close icon calls only onDismiss. The caller owns visibility: this composable only reports
 * dismissal through onDismiss.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import cn.galvadex.aviewer.config.TrackScreenRoute
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.ui.theme.bodyNormal
import cn.galvadex.aviewer.ui.theme.labelSmall
import cn.galvadex.aviewer.ui.theme.title7
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.getDistance
import cn.galvadex.aviewer.utils.navGo

/**
 * 同一天有多条轨迹时的选择列表：点击一条轨迹打开其详情页并关闭列表
 */
@Composable
fun TrackListDialog(
    tracks: List<TrackEntity>,
    navController: NavController,
    onDismiss: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.surface
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "选择轨迹", style = title7())
                // The weighted spacer takes all remaining width, which pushes the close button to
                // the right edge of the title row.
                Spacer(Modifier.weight(1f))
                IconButton(
                    onClick = onDismiss,
                    content = ComposableSingletonsTrackListDialogKt.closeIcon
                )
            }
            // The height is capped at 400dp, so a long list scrolls inside the card instead of
            // growing it, while a short list shrinks to fit.
            LazyColumn(
                modifier = Modifier.heightIn(max = 400.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Rows are keyed by uuid, so row state follows its track when the list changes;
                // keys must be unique, so two tracks with the same uuid make LazyColumn fail.
                items(tracks, key = { it.uuid }) { track ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The route has the same form the list screen uses for the grid
                                // tap, the base route plus the uuid as one path segment.
                                navGo("${TrackScreenRoute.route}/${track.uuid}", navController)
                                onDismiss()
                            }
                            .padding(vertical = 8.dp)
                    ) {
                        Text(text = track.trackName, style = bodyNormal())
                        // A null formatted start time becomes an empty string, so the line then
                        // begins with the two spaces followed by the distance text.
                        Text(
                            text = "${DateTimeFormatDetector.formatLocalDateTime(track.startTime) ?: ""}  ${getDistance(track.distance)}",
                            style = labelSmall()
                        )
                    }
                    // A divider follows every row, including the last one, on top of the 4dp
                    // spacing between items.
                    HorizontalDivider()
                }
            }
        }
    }
}
