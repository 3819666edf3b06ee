/*
 * Ignores the emitted list's contents; each emission only makes the view model rebuild its track
 * list items.
 */
package cn.galvadex.aviewer.modules.tracks

import cn.galvadex.aviewer.data.entities.TrackEntity
import kotlinx.coroutines.flow.FlowCollector

internal class TracksChangedCollector(private val viewModel: TrackListViewModel) :
    FlowCollector<List<TrackEntity>> {
    override suspend fun emit(value: List<TrackEntity>) {
        viewModel.updateTrackListItems()
    }
}
