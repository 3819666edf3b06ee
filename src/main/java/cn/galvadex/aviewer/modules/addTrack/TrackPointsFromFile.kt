/*
 * Reads track points via GpxUtils, passing the file name through unchanged.
 */
package cn.galvadex.aviewer.modules.addTrack

import cn.galvadex.aviewer.data.entities.TrackPointEntity
import cn.galvadex.aviewer.utils.location.GpxUtils

internal fun readTrackPointsFromFile(file: String): List<TrackPointEntity> =
    GpxUtils.readItpToTrackPoint(file)
