/*
 * Picks a reader by extension: GPX and KML ids are resolved to a file and parsed, and ITP ids are
 * read through GpxUtils. The points are then smoothed for the current motion type and published to
 * _followLocations, and any exception is logged and publishes an empty list.
 */
package cn.galvadex.aviewer.modules.addTrack

import android.util.Log
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.utils.location.GpxUtils

/**
 * Loads and smooths the follow-track points for the given follow-track id
 * (itp/gpx/kml) and exposes them via [AddTrackViewModel._followLocations].
 */
internal fun AddTrackViewModel.loadFollowTrack(followId: String) {
    try {
        val trackPoints = when {
            followId.endsWith(".gpx", ignoreCase = true) -> {
                val f = resolveFollowFile(followId)
                if (f != null && f.exists()) parseGpxToTrackPoints(f) else emptyList()
            }

            followId.endsWith(".kml", ignoreCase = true) -> {
                val f = resolveFollowFile(followId)
                if (f != null && f.exists()) parseKmlToTrackPoints(f) else emptyList()
            }

            followId.endsWith(".itp", ignoreCase = true) -> GpxUtils.readItpToTrackPoint(followId)
            else -> {
                // Ids with an unrecognized extension are passed on unchanged, so "a.txt" stays
                // "a.txt", while a dotless "abc" becomes "abc.itp".
                val name = if (followId.contains(".")) followId else "$followId.itp"
                GpxUtils.readItpToTrackPoint(name)
            }
        }

        val mode = _currentMotionType.value
        // Smoothing uses the motion type as it stands at the moment of this call.
        val optimized = smoothForNavigation(trackPoints, mode)
        _followLocations.value = optimized
    } catch (e: Exception) {
        Log.e(SysConfig.TAG, "loadFollowTrack failed: ${e.message}", e)
        // Clearing the list on failure means a failed load never leaves an earlier track's points
        // in place.
        _followLocations.value = emptyList()
    }
}
