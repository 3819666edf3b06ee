/*
 * Copies each emitted app-settings value into the view model's nearby-point flag and into
 * GpxUtils, so both use the latest settings.
 */
package cn.galvadex.aviewer.modules.addTrack

import cn.galvadex.aviewer.modules.settings.AppSettings
import cn.galvadex.aviewer.utils.location.GpxUtils
import kotlinx.coroutines.flow.FlowCollector

internal class AppSettingsCollector(private val viewModel: AddTrackViewModel) :
    FlowCollector<AppSettings> {
    override suspend fun emit(value: AppSettings) {
        viewModel._ignoreNearbyPoints = value.ignoreNearbyPoints
        // Sync with GpxUtils
        GpxUtils.setAppSettings(value)
    }
}
