package cn.galvadex.aviewer.modules.addTrack

import cn.galvadex.aviewer.data.entities.TrackPointEntity

/**
 * Data-class equality compares all four fields.
 */
internal data class PointMeta(
    val point: TrackPointEntity,
    val turnAngle: Double,
    val curvature: Double,
    val segmentBearing: Double
)
