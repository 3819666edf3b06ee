/*
 * For each search text, sets loading only if it differs from the stored text, then always reloads
 * tracks.
 */
package cn.galvadex.aviewer.modules.tracks

import kotlinx.coroutines.flow.FlowCollector

internal class SearchCollector(private val viewModel: TrackListViewModel): FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value != viewModel._searchText.value) {
            viewModel.setIsLoading(true)
        }
        viewModel.loadTracks(value)
    }
}
