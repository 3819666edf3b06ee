/*
 * Zoom events: start, a per-frame factor with its centroid, end, and ScaleChanged, whose default
 * delta is the neutral factor 1.
 */
package cn.galvadex.aviewer.composes.transform

import androidx.compose.ui.geometry.Offset

sealed class ZoomEvent {
    object ZoomStart : ZoomEvent()

    data class Zooming(
        val zoomDelta: Float,
        val centroid: Offset,
    ) : ZoomEvent()

    object ZoomEnd : ZoomEvent()

    data class ScaleChanged(
        val currentScale: Float,
        val zoomDelta: Float = 1f,
    ) : ZoomEvent()
}
