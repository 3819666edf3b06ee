package cn.galvadex.aviewer.modules.addTrack

import cn.galvadex.aviewer.data.entities.TrackPointEntity

/**
 * Visible only in this file; data-class equality compares all four fields.
 */
private data class PointMeta(
    val point: TrackPointEntity,
    val turnAngle: Double,
    val curvature: Double,
    val segmentBearing: Double
)
