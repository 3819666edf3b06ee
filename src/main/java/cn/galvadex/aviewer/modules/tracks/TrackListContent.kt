/*
 * Shows the user's tracks as a lazy column of year and month headers and grid rows, built from the
 * track list view model's state flows and the app settings. The grouped list items and the showAd
 * flag are turned into grid rows by buildGridItems, both for display and for finding a highlighted
 * track's row. When a highlighted id arrives, an effect scrolls to the row holding that track and
 * clears the highlight three seconds later. Taps on a track either change its selection or open
 * it, depending on selection mode. Selection is keyed by the track's position in the flat track
 * list, found by matching uuid.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.trackPicker.GridCell
import cn.galvadex.aviewer.composes.trackPicker.GridItem
import cn.galvadex.aviewer.composes.trackPicker.buildGridItems
import cn.galvadex.aviewer.config.TrackScreenRoute
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.modules.ad.AdCard
import cn.galvadex.aviewer.modules.settings.AppSettingViewModel
import cn.galvadex.aviewer.modules.settings.AppSettings
import cn.galvadex.aviewer.ui.theme.labelBig
import cn.galvadex.aviewer.utils.navGo

/**
 * The caller supplies listState, and both the LazyColumn and the highlight effect's scrollToItem
 * use it, so they act on the same list.
 */
@Composable
fun TrackListContent(
    navController: NavController,
    viewModel: TrackListViewModel = hiltViewModel(),
    appSettingViewModel: AppSettingViewModel = hiltViewModel(),
    listState: LazyListState
) {
    // AppSettings() is used until the settings flow first emits, so showAd starts at that default.
    val appSetting by appSettingViewModel.appSettings.collectAsState(initial = AppSettings())
    // The flat track list decides the empty state, and its indexes are the keys for selection
    // state.
    val tracks by viewModel.allTracks.collectAsState()
    val trackListItems by viewModel.trackListItems.collectAsState()
    val isSelecting by viewModel.isSelectState.collectAsState()
    val highlightedTrackId by viewModel.highlightedTrackId.collectAsState()

    // 当 highlightedTrackId 变化时，滚动并自动清除高亮
    LaunchedEffect(highlightedTrackId) {
        // The effect restarts on every id change, which cancels any pending delay from the
        // previous id. A null id ends it at once, with no scroll and no clear.
        val uuid = highlightedTrackId ?: return@LaunchedEffect
        // 找到包含该 Track 的网格行在 LazyColumn 中的索引（0-based）
        val index = buildGridItems(trackListItems, appSetting.showAd).indexOfFirst {
            it is GridItem.TrackGrid && it.cells.any { cell -> cell is GridCell.Track && cell.entity.uuid == uuid }
        }
        // If no row holds the track, the scroll is skipped, but the highlight is still cleared
        // after the wait below.
        if (index != -1) {
            kotlinx.coroutines.delay(100)
            listState.scrollToItem(index)
        }

        // The 3-second hold starts after any scroll. If the id changes first, this clear never
        // runs for the old id.
        kotlinx.coroutines.delay(3000) // 保持高亮 3 秒
        viewModel.clearHighlight()
    }

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        when {
            // An empty flat list shows the placeholder text even if grouped items exist.
            tracks.isEmpty() -> {
                Text(
                    stringResource(R.string.nothing),
                    modifier = Modifier
                        .wrapContentSize()
                        .align(Alignment.CenterVertically),
                    style = labelBig()
                )
            }

            else -> {
                // The rows are remembered, so buildGridItems reruns only when the grouped items or
                // the ad flag change.
                val gridItems = remember(trackListItems, appSetting.showAd) { buildGridItems(trackListItems, appSetting.showAd) }
                LazyColumn(
                    modifier = Modifier,
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Year and month headers get keys from their values, so they keep their
                    // identity when rows shift. Any other header kind falls back to its position.
                    itemsIndexed(gridItems, key = { idx, it ->
                        when (it) {
                            is GridItem.Header -> when (val header = it.item) {
                                is TrackListItem.YearHeader -> "year_${header.year}"
                                is TrackListItem.MonthHeader -> "month_${header.year}_${header.month}"
                                else -> "header_${idx}"
                            }
                            is GridItem.TrackGrid -> {
                                // A row's key hashes its cell tokens in order. For example,
                                // Track(a), Ad, Empty joins to "t_aadempty" before hashing, so
                                // changing any cell changes the key.
                                val parts = it.cells.map { cell ->
                                    when (cell) {
                                        is GridCell.Track -> "t_${cell.entity.uuid}"
                                        is GridCell.Ad -> "ad"
                                        is GridCell.Empty -> "empty"
                                    }
                                }
                                "trackgrid_${parts.joinToString("").hashCode()}"
                            }
                            else -> ""
                        }
                    }) { _, item ->
                        when (item) {
                            is GridItem.Header -> when (val header = item.item) {
                                is TrackListItem.YearHeader -> YearHeader(
                                    header.year, header.isExpanded
                                ) { viewModel.toggleYearExpanded(header.year) }
                                is TrackListItem.MonthHeader -> MonthHeader(
                                    header.year, header.month, header.isExpanded
                                ) { viewModel.toggleMonthExpanded(header.year, header.month) }
                                else -> {}
                            }
                            is GridItem.TrackGrid -> {
                                // The cells of one grid row are laid out in a Column with 10 dp
                                // spacing.
                                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    item.cells.forEach { cell: GridCell ->
                                        when (cell) {
                                            is GridCell.Track -> {
                                    // Checked state is read from the view model's map at the
                                    // track's flat-list index. A missing entry counts as
                                    // unchecked.
                                    TrackCard(
                                        trackEntity = cell.entity,
                                        isSelectionMode = isSelecting,
                                        checked = viewModel.itemSelectedStates[getTrackIndex(cell.entity, tracks)]
                                            ?: false,
                                        selected = highlightedTrackId == cell.entity.uuid,
                                        onClick = {
                                            if (isSelecting) {
                                                // The index is looked up again at click time from
                                                // the current list. A track no longer present (-1)
                                                // is ignored.
                                                val trackIndex = tracks.indexOfFirst { it.uuid == cell.entity.uuid }
                                                if (trackIndex != -1) viewModel.updateItemSelectedState(trackIndex, cell.entity.uuid, isLongClick = false)
                                            } else {
                                                // Outside selection mode, a tap navigates to the
                                                // track route with the uuid as its last segment.
                                                navGo("${TrackScreenRoute.route}/${cell.entity.uuid}", navController)
                                            }
                                        },
                                        onLongClick = {
                                            val trackIndex = tracks.indexOfFirst { it.uuid == cell.entity.uuid }
                                            if (trackIndex != -1) {
                                                // Selection mode is switched on before the pressed
                                                // track is marked, so a long press also enters
                                                // selection from normal mode.
                                                viewModel.updateSelectState(true)
                                                viewModel.updateItemSelectedState(trackIndex, cell.entity.uuid, true, true)
                                            }
                                        },
                                        onCheckedChange = { shouldSelect ->
                                            val trackIndex = tracks.indexOfFirst { it.uuid == cell.entity.uuid }
                                            if (trackIndex != -1) viewModel.updateItemSelectedState(trackIndex, cell.entity.uuid, shouldSelect, false)
                                        }
                                    )
                                            }
                                            is GridCell.Ad -> {
                                                AdCard()
                                            }
                                            is GridCell.Empty -> {}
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
}

// 获取Track在原始列表中的索引
fun getTrackIndex(track: TrackEntity, allTracks: List<TrackEntity>): Int {
    // A linear scan by uuid; the first match wins, and -1 is returned when the track is absent.
    return allTracks.indexOfFirst { it.uuid == track.uuid }
}
