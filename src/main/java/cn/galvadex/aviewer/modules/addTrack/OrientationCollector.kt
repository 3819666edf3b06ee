/*
 * Starts the orientation sensor when the flow emits true and the sensor is available, and
 * otherwise stops it.
 */
package cn.galvadex.aviewer.modules.addTrack

import kotlinx.coroutines.flow.FlowCollector

internal class OrientationCollector(private val viewModel: AddTrackViewModel) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && viewModel.orientationSensor.isAvailable.value) {
            viewModel.orientationSensor.start()
        } else {
            viewModel.orientationSensor.stop()
        }
    }
}
