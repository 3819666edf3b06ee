/*
 * Reads recovered points from the ITP file named after the track UUID, "<uuid>.itp".
 */
package cn.galvadex.aviewer.modules.addTrack

import cn.galvadex.aviewer.data.entities.TrackPointEntity
import cn.galvadex.aviewer.utils.location.GpxUtils
import java.util.UUID

internal fun readRecoveredTrackPoints(trackId: UUID): List<TrackPointEntity> =
    GpxUtils.readItpToTrackPoint("$trackId.itp")
