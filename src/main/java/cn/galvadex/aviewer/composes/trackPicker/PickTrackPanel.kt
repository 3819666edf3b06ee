/*
 * Shows a full-screen picker where the user marks tracks in a multi-select thumbnail grid, then
 * confirms or dismisses. PickTracksViewModel owns both the loading flag and the selected ids,
 * exposed as flows, so this composable only reflects that state and forwards changes back. On
 * first entry the selection is reset, and after that each grid change becomes per-id calls to
 * updateTrackSelectedState. The confirm button passes the current id list to onPick, and the close
 * button calls onDismiss.
 */
package cn.galvadex.aviewer.composes.trackPicker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.ShowLoading
import java.util.UUID

/**
 * 选择轨迹和文件面板组件
 */
@Composable
fun PickTrackPanel(
    showSelectedTab: Boolean = false,
    viewModel: PickTracksViewModel = hiltViewModel(),
    onPick: (List<UUID>) -> Unit,
    onDismiss: () -> Unit
) {

    // While this is true, the loading indicator replaces the toolbar and the grid, so neither
    // button can be pressed.
    val isLoading by viewModel.isLoading.collectAsState()
    //选中的tap
    var selectedTab by remember { mutableIntStateOf(0) }
    // This holds the ordered list from the view model, and onPick receives this list unchanged.
    val selectedIds by viewModel.selectedTrackIdsFlow.collectAsState()
    // The set copy is rebuilt only when a new list value arrives, so the grid gets quick
    // membership checks without a conversion on every recomposition.
    val selectedIdsSet = remember(selectedIds) { selectedIds.toSet() }

    // Keying on Unit makes resetSelection run once when the panel enters composition, not on each
    // recomposition. The first composition still shows whatever the flow held before the reset.
    LaunchedEffect(Unit) {
        viewModel.resetSelection()
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        Column {
            if (isLoading) {
                ShowLoading()
            } else {

                Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)){


                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {

                        // Dismissing leaves the view model's selection as it is. It is cleared
                        // only by the reset the next time the panel is shown.
                        IconButton(
                            modifier = Modifier
                                .clip(CircleShape),
                            onClick = { onDismiss() }) {
                            Icon(
                                Icons.Rounded.Close,
                                contentDescription = "x",
                            )
                        }

                        // The weighted spacer takes all free width, which pushes the confirm
                        // button to the far end of the row.
                        Spacer(modifier = Modifier.weight(1f))

                        IconButton(
                            modifier = Modifier.clip(CircleShape),
                            onClick = {
                                if (selectedIds.isNotEmpty()) {
                                    // Because of the emptiness check, a tap with nothing selected
                                    // does nothing, and onPick never receives an empty list.
                                    onPick(selectedIds)
                                }
                            },
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Check,
                                contentDescription = null,
                            )
                        }

                    }



                    // The tab row is hidden by default. In that case selectedTab stays 0, so only
                    // the track grid is reachable.
                    if(showSelectedTab) {

                        Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {

                            // The active tab is shown only by its text colour: onPrimary when
                            // active, onSurface otherwise.
                            Text(
                                text = stringResource(R.string.track),
                                modifier = Modifier
                                    .padding(vertical = 8.dp)
                                    .clickable { selectedTab = 0 },
                                color = if (selectedTab == 0) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodyLarge
                            )

                            Text(
                                text = stringResource(R.string.photos),
                                modifier = Modifier
                                    .padding(vertical = 8.dp)
                                    .clickable { selectedTab = 1 },
                                color = if (selectedTab == 1) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodyLarge
                            )

                            Text(
                                text = stringResource(R.string.videos),
                                modifier = Modifier
                                    .padding(vertical = 8.dp)
                                    .clickable { selectedTab = 2 },
                                color = if (selectedTab == 2) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }


                    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                        // Only index 0 has content here, so choosing the photos or videos tab
                        // leaves this column empty. The tab index lives in local remembered state
                        // and starts at 0 each time the panel is composed anew.
                        if (selectedTab == 0) {
                            // Tapping a thumbnail does nothing in this panel, and selection flows
                            // only through onSelectedIdsChange.
                            TrackThumGrid(
                                isMultiSelect = true,
                                selectedIds = selectedIdsSet,
                                onClick = { },
                                onSelectedIdsChange = { newSet: Set<UUID> ->
                                    // 只切换选中状态发生变化的轨迹
                                    val oldSet = selectedIds.toSet()
                                    val added = newSet - oldSet
                                    val removed = oldSet - newSet
                                    for (trackId in added) {
                                        // Example: with old {A, B} and new {B, C}, added is {C}
                                        // and removed is {A}. That makes exactly two calls, and B
                                        // is not touched.
                                        viewModel.updateTrackSelectedState(trackId)
                                    }
                                    for (trackId in removed) {
                                        // Removed ids go through the same call as added ones, so
                                        // the view model decides what each call does to an id. The
                                        // old set is taken from the last collected list, not from
                                        // the grid.
                                        viewModel.updateTrackSelectedState(trackId)
                                    }
                                },
                            )
                        }
                    }




                }



            }

        }
    }
}
