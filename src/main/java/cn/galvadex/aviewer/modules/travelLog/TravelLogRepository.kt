package cn.galvadex.aviewer.modules.travelLog

import android.util.Log

import cn.galvadex.aviewer.data.entities.TravelLogEntity

import java.util.UUID

import javax.inject.Inject

class TravelLogRepository @Inject constructor(
    private val travelLogDao: TravelLogDao
) {
    /**
     * Errors are logged and then rethrown, so callers can tell that the insert failed.
     */
    suspend fun insert(travelLog: TravelLogEntity) {
        try {
            travelLogDao.insert(travelLog)
        } catch (e: Exception) {
            Log.e("TravelLogRepository", "Failed to insert TravelLog: ${e.message}", e)
            throw e
        }
    }

    suspend fun update(travelLog: TravelLogEntity) {
        try {
            travelLogDao.update(travelLog)
        } catch (e: Exception) {
            Log.e("TravelLogRepository", "Failed to update TravelLog: ${e.message}", e)
            throw e
        }
    }

    /**
     * As with insert and update, errors here propagate to the caller; a missing id yields null.
     * A row read back is a stored log, so it is not flagged auto-created (Room builds it through
     * the constructor that defaults the flag to true).
     */
    suspend fun getData(id: UUID): TravelLogEntity? {
        return travelLogDao.getData(id)?.copy(isAutoCreate = false)
    }
}
