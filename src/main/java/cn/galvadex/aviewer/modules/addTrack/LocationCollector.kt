/*
 * Forwards location updates to the view model, dropping those with a "noProvider" provider and all
 * updates while history is being recovered.
 */
package cn.galvadex.aviewer.modules.addTrack

import cn.galvadex.aviewer.utils.location.CurrentLocate
import kotlinx.coroutines.flow.FlowCollector

internal class LocationCollector(private val viewModel: AddTrackViewModel) :
    FlowCollector<CurrentLocate> {
    override suspend fun emit(value: CurrentLocate) {
        if (value.location.provider != "noProvider") {
            if (!viewModel.isRecoveringHistory) {
                viewModel.handleLocationUpdate(value)
            }
        }
    }
}
