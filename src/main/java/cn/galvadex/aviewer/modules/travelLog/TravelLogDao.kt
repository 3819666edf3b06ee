/*
 * Declares Room's suspend access to the travel_log table, with writes, whole-table reads and
 * deletes, and lookup by UUID.
 */
package cn.galvadex.aviewer.modules.travelLog

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import cn.galvadex.aviewer.data.entities.TravelLogEntity

import java.util.UUID

@Dao
interface TravelLogDao {
    /**
     * This uses Room's default ABORT conflict strategy, so a duplicate primary key throws, whereas
     * insertAll replaces the existing row.
     */
    @Insert
    suspend fun insert(travelLog: TravelLogEntity)

    @Update
    suspend fun update(travelLog: TravelLogEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(travelLog: List<TravelLogEntity>)

    @Query("SELECT * FROM travel_log")
    suspend fun getSnapshoot(): List<TravelLogEntity>

    @Delete
    suspend fun deleteTravelLog(travelLog: TravelLogEntity)

    @Query("DELETE FROM travel_log")
    suspend fun clear()

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM travel_log WHERE id = :id")
    suspend fun getData(id: UUID): TravelLogEntity?
}
