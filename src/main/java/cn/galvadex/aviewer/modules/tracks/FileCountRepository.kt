/*
 * Wraps each FileCountDao call in a try block that logs any exception and then returns normally,
 * so a failed write reaches callers only as a log line.
 */
package cn.galvadex.aviewer.modules.tracks

import android.util.Log
import cn.galvadex.aviewer.data.entities.FileCountEntity
import java.util.UUID
import javax.inject.Inject

/**
 * Gets its DAO by injection and holds no state of its own.
 */
class FileCountRepository @Inject constructor(private val fileCountDao: FileCountDao) {

    suspend fun insert(fileCount: FileCountEntity) {
        try {
            // A duplicate key makes the DAO abort; that exception is caught here and only logged.
            fileCountDao.insert(fileCount)
        } catch (e: Exception) {
            Log.e("FileCountRepository", "Failed to insert FileCount: ${e.message}", e)
        }
    }
    suspend fun updateCountReduse(ids:MutableList<UUID>){
        try {
            fileCountDao.updateCountReduse(ids)
        } catch (e: Exception) {
            Log.e("FileCountRepository", "Failed to update FileCount: ${e.message}", e)
        }
    }
    suspend fun updateCountAdd(ids:MutableList<UUID>){
        try {
            fileCountDao.updateCountAdd(ids)
        } catch (e: Exception) {
            Log.e("FileCountRepository", "Failed to update FileCount: ${e.message}", e)
        }

    }
    suspend fun getCountById(id: UUID): Int {
        try {
            // A missing row reads as 0, the same value a failed query returns, so a zero count
            // cannot tell an absent row from an unreadable one.
            val count:Int=fileCountDao.getUseCountById(id)?:0
            return count

        } catch (e: Exception) {
            Log.e("FileCountRepository", "Failed to getCountById: ${e.message}", e)
            return 0
        }
    }
    suspend fun delete(id: UUID) {
        try {
            fileCountDao.delete(id)
        } catch (e: Exception) {
            Log.e("FileCountRepository", "Failed to delete FileCount: ${e.message}", e)
        }
    }

}
