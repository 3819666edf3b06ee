/*
 * Builds the content lambda for a ColumnScope slot that lays out a full-width, vertically
 * scrollable column around TrackInfoContent. The track, smoothed altitude history, statistics and
 * climb segments come in as State holders and are read only inside the lambda. The edit action
 * writes true into the caller's showRenamePanel state, which the caller watches to open its rename
 * panel.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import cn.galvadex.aviewer.data.entities.TrackEntity

/**
 * The State arguments are read through .value inside the returned lambda, not when this function
 * is called, so that lambda's composition picks up their later changes. The map's light flag is
 * passed on inverted as isDark.
 */
@Composable
fun trackInfoPanelContent(
    mapLight: Boolean,
    showStatisticsOnMap: (Int) -> Unit,
    trackEntity: State<TrackEntity?>,
    smoothedAltitudeHistory: State<List<Pair<Float, Float>>>,
    smoothedStats: State<TrackViewModel.SmoothedStatistics?>,
    climbSegments: State<List<ClimbSegment>>,
    showRenamePanel: MutableState<Boolean>
): @Composable ColumnScope.() -> Unit =
{
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Bottom sheet body: track details, opening the rename panel on request
        // Nothing is drawn until the track has loaded.
        TrackInfoContent(
            trackEntity = trackEntity.value ?: return@Column,
            list = smoothedAltitudeHistory.value,
            statistics = smoothedStats.value,
            climbSegments = climbSegments.value,
            isDark = !mapLight,
            showStatisticsOnMap = showStatisticsOnMap,
            onEditClick = { showRenamePanel.value = true },
        )
    }
}
