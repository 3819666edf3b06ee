/*
 * Shows the view model's tracks as a scrolling column of year and month headers and rows of square
 * thumbnail cells, some of which may be ad or blank cells. Settings and view-model flows are
 * collected as Compose state, and gridItems is rebuilt from the flat track list items and the ad
 * setting. An effect keyed on the highlighted id scrolls to that track's row and then clears the
 * highlight. A tap either toggles the track in a selection set owned by the caller or is forwarded
 * to onClick.
 */
package cn.galvadex.aviewer.composes.trackPicker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.modules.ad.BlockCard
import cn.galvadex.aviewer.modules.settings.AppSettingViewModel
import cn.galvadex.aviewer.modules.settings.AppSettings
import cn.galvadex.aviewer.modules.tracks.MonthHeader
import cn.galvadex.aviewer.modules.tracks.TrackListItem
import cn.galvadex.aviewer.modules.tracks.TrackListViewModel
import cn.galvadex.aviewer.modules.tracks.YearHeader
import cn.galvadex.aviewer.ui.theme.labelBig
import kotlinx.coroutines.delay
import java.util.UUID

@Composable
fun TrackThumGrid(
    viewModel: TrackListViewModel = hiltViewModel(),
    settingVM: AppSettingViewModel = hiltViewModel(),
    isMultiSelect: Boolean = false,
    selectedIds: Set<UUID> = emptySet(),
    listState: LazyListState? = null,
    onClick: (TrackEntity) -> Unit,
    onLongClick: ((TrackEntity) -> Unit)? = null,
    onSelectedIdsChange: (Set<UUID>) -> Unit = {}
) {
    // Until the settings flow emits, a default AppSettings() is used, so the first frame takes
    // showAd from its default value.
    val settings by settingVM.appSettings.collectAsState(initial = AppSettings())
    val allTracks by viewModel.allTracks.collectAsState()
    val trackListItems by viewModel.trackListItems.collectAsState()
    val highlightedTrackId by viewModel.highlightedTrackId.collectAsState()
    // A caller-supplied state lets the parent keep and drive the scroll position; otherwise the
    // state is remembered locally.
    val state = listState ?: rememberLazyListState()

    // The emptiness check reads allTracks, not trackListItems, and the early return skips the grid
    // building and the highlight effect below.
    if (allTracks.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(text = "没有轨迹", style = labelBig())
        }
        return
    }
    // The rows are recomputed only when trackListItems or the ad setting change.
    val gridItems = remember(trackListItems, settings.showAd) {
        buildGridItems(trackListItems, settings.showAd)
    }
    // Scroll to the highlighted track, then clear the highlight after a while
    LaunchedEffect(highlightedTrackId) {
        // The effect restarts whenever the highlighted id changes, which cancels any pending delay
        // from the previous run. A null id does nothing. The gridItems captured here are the ones
        // current when the effect started.
        highlightedTrackId?.let { targetId ->
            val targetIndex = gridItems.indexOfFirst { item ->
                item is GridItem.TrackGrid && item.cells.any {
                        cell -> cell is GridCell.Track && cell.entity.uuid == targetId
                }
            }
            // If no row holds the target track, the effect skips the scroll but still clears the
            // highlight after the delay below.
            if(targetIndex!=-1){
                delay(100)
                state.scrollToItem(targetIndex)
            }
            // The highlight lasts 3000 ms after the scroll. If a new id arrives meanwhile, the
            // restart gives the new highlight its own full wait.
            delay(3000)
            viewModel.clearHighlight()
        }
    }
    LazyColumn(state = state,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Keys are built from content, for example "year_2023" or "month_2023_5" for headers. A
        // track row's key is the hash of its joined cell tokens, so a row holding tracks A and B
        // plus one empty cell hashes "t_At_Bempty".
        items(count = gridItems.size, key = { index ->
            when (val item = gridItems[index]) {
                is GridItem.Header -> when (val inner = item.item) {
                    is TrackListItem.YearHeader -> "year_${inner.year}"
                    is TrackListItem.MonthHeader -> "month_${inner.year}_${inner.month}"
                    else -> "header_$index"
                }

                is GridItem.TrackGrid -> {
                    "trackgrid_${item.cells.joinToString("") { cell ->
                        when (cell) {
                            is GridCell.Track -> "t_${cell.entity.uuid}"
                            GridCell.Ad -> "ad"
                            GridCell.Empty -> "empty"
                        }
                    }.hashCode()}"
                }

                else -> ""
            }
        }) { index ->
            when (val item = gridItems[index]) {
                is GridItem.Header -> when (val inner = item.item) {
                    is TrackListItem.YearHeader -> YearHeader(
                        year = inner.year,
                        isExpanded = inner.isExpanded,
                        onToggle = { viewModel.toggleYearExpanded(inner.year) }
                    )

                    is TrackListItem.MonthHeader -> MonthHeader(
                        year = inner.year,
                        month = inner.month,
                        isExpanded = inner.isExpanded,
                        onToggle = { viewModel.toggleMonthExpanded(inner.year, inner.month) }
                    )

                    else -> {}
                }

                is GridItem.TrackGrid -> {
                    // Each cell has weight(1f) and at most three cells fit in a row, so each cell
                    // gets an equal share of the row width. The 2 dp spacing applies between
                    // cells.
                    FlowRow(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        maxItemsInEachRow = 3
                    ) {
                        for (cell in item.cells) {
                            // aspectRatio(1f) after the weight makes each cell a square as wide as
                            // its share. Ad and blank cells reuse this modifier, so they take up
                            // the same slot size.
                            val cellMod = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .padding(2.dp)
                            when (cell) {
                                is GridCell.Track -> {
                                    // Selection is decided only by the caller's selectedIds, so a
                                    // tap shows no change until the parent passes back the updated
                                    // set.
                                    val isSelected = selectedIds.contains(cell.entity.uuid)
                                    val isHighlighted = highlightedTrackId == cell.entity.uuid

                                    TrackThumItem(
                                        modifier = cellMod,
                                        track = cell.entity,
                                        isSelected = isSelected,
                                        isMultiSelect = isMultiSelect,
                                        isHighlighted = isHighlighted,
                                        onClick = {
                                            if (isMultiSelect) {
                                                // Removing or adding the id builds a new set and
                                                // leaves the caller's set untouched. For example,
                                                // tapping a selected track in {A, B} reports {B}.
                                                val newSelected = if (isSelected) {
                                                    selectedIds - cell.entity.uuid
                                                } else {
                                                    selectedIds + cell.entity.uuid
                                                }
                                                onSelectedIdsChange(newSelected)
                                            } else {
                                                // Outside multi-select, a tap goes straight to
                                                // onClick and the selection set is not touched.
                                                onClick(cell.entity)
                                            }
                                        },
                                        onLongClick = {
                                            onLongClick?.invoke(cell.entity)
                                        }

                                    )
                                }

                                // The ad cell and the blank Box fill a grid slot with no click
                                // handling.
                                GridCell.Ad -> BlockCard(modifier = cellMod)
                                GridCell.Empty -> Box(modifier = cellMod)
                            }
                        }
                    }
                }
            }
        }
    }
}
