/*
 * Holds one shared composable slot that renders TrackInfoDragHandle.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.runtime.Composable

object ComposableSingletonsTrackInfoPanelKt {
    internal val lambda_1: @Composable () -> Unit = {
        TrackInfoDragHandle()
    }
}
