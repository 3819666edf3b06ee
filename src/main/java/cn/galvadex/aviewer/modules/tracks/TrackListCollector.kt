/*
 * Stores each emitted track list as the full list, then clears the loading flag that a changed
 * search text set.
 */
package cn.galvadex.aviewer.modules.tracks

import cn.galvadex.aviewer.data.entities.TrackEntity
import kotlinx.coroutines.flow.FlowCollector

internal class TrackListCollector(private val viewModel: TrackListViewModel) : FlowCollector<List<TrackEntity>> {
    override suspend fun emit(value: List<TrackEntity>) {
        viewModel._allTracks.value = value
        viewModel.setIsLoading(false)
    }
}
