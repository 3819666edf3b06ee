/*
 * Passes calls straight to TravelMediaDao, which Hilt or another javax.inject container supplies.
 * insert, deleteEntity, deleteEntities and update catch any exception and drop it, so callers get
 * no sign that a write failed. insertAll and getEntities let exceptions reach the caller.
 */
package cn.galvadex.aviewer.modules.travelMedias

import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import java.util.UUID
import javax.inject.Inject

class TravelMediaRepository @Inject constructor(
    private val travelMediaDao: TravelMediaDao
) {

    /**
     * A duplicate key makes the DAO throw under its ABORT rule; it is caught here, so the existing
     * row stays and the call returns normally.
     */
    suspend fun insert(entity: TravelMediaEntity) {
        try {
            travelMediaDao.insert(entity)
        } catch (e: Exception) {
            // 插入时遇到异常
        }
    }

    /**
     * Not wrapped in a try block, so an ABORT conflict on any entity in the list reaches the
     * caller.
     */
    suspend fun insertAll(entities: List<TravelMediaEntity>) {
        travelMediaDao.insertAll(entities)
    }

    suspend fun getEntities(id: UUID): List<TravelMediaEntity> {
        return travelMediaDao.getEntities(id)
    }

    suspend fun deleteEntity(entity: TravelMediaEntity) {
        try {
            travelMediaDao.deleteEntity(entity)
        } catch (e: Exception) {
            // 删除时遇到异常
        }
    }

    suspend fun deleteEntities(id: UUID) {
        try {
            travelMediaDao.deleteEntities(id)
        } catch (e: Exception) {
            // 删除多个媒体文件时遇到异常
        }
    }

    suspend fun update(entity: TravelMediaEntity) {
        try {
            travelMediaDao.update(entity)
        } catch (e: Exception) {
            // 更新媒体文件时遇到异常
        }
    }
}
