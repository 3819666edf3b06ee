/*
 * Wraps TrackDao and passes each call straight through to it. The suspend write calls catch any
 * exception, log it under SysConfig.TAG and return normally, so a caller cannot tell a failed
 * write from a successful one. Three reads return the DAO result with no guard, selectTracks falls
 * back to an empty list, and getRecordingTrack returns null on failure.
 */
package cn.galvadex.aviewer.modules.tracks

import android.util.Log
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.entities.TrackEntity
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class TrackRepository @Inject constructor(
    private val trackDao: TrackDao
) {
    suspend fun insert(track: TrackEntity) {
        try {
            trackDao.insert(track)
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "Failed to insert Track: ${e.message}", e)
        }
    }

    fun getAllTracks(searchText: String): Flow<List<TrackEntity>> {
        return trackDao.getAllTracks(searchText)
    }

    fun getTracksFromDate(fromDate: String): Flow<List<TrackEntity>> {
        return trackDao.getTracksFromDate(fromDate)
    }

    fun selectTracks(ids: List<UUID>): Flow<List<TrackEntity>> {
        // The catch covers only building the flow, so errors raised while the flow is collected
        // still reach the collector; a failure here gives a single empty list.
        return try {
            trackDao.selectTracks(ids)
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "Failed to select tracks: ${e.message}", e)
            flowOf(emptyList())
        }
    }

    suspend fun deleteTracks(ids: List<UUID>) {
        try {
            trackDao.deleteTracks(ids)
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "Failed to delete tracks: ${e.message}", e)
        }
    }

    suspend fun updateTrack(track: TrackEntity) {
        try {
            trackDao.updateTrack(track)
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "Failed to update track: ${e.message}", e)
        }
    }

    /**
     * No id is passed, so the DAO's setRecordingTrackClose decides which rows it changes.
     */
    suspend fun closeTrack() {
        try {
            trackDao.setRecordingTrackClose()
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "Failed to close track: ${e.message}", e)
        }
    }

    suspend fun getTrackById(id: UUID): TrackEntity? {
        return trackDao.getTrackById(id)
    }

    suspend fun getRecordingTrack(): TrackEntity? {
        // Runs the query on the IO dispatcher, and null means either no recording track or a query
        // that threw.
        return withContext(Dispatchers.IO) {
            try {
                trackDao.getRecordingTrack()
            } catch (e: Exception) {
                Log.e(SysConfig.TAG, "Query failed", e)
                null
            }
        }
    }

}
