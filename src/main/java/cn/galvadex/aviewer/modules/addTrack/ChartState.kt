/*
 * Holds Compose float state for the chart's scale factor and its current distance and altitude
 * bounds, so writes to these values recompose anything reading them.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

/**
 * Chart state management
 */
class ChartState {
    var scaleFactor by mutableFloatStateOf(1f)
    var currentMaxDistance by mutableFloatStateOf(0f)
    var currentMaxAltitude by mutableFloatStateOf(0f)
    var currentMinAltitude by mutableFloatStateOf(0f)
}
