/*
 * Room data access for the travel_medias table. Reads return rows newest first by updateTime,
 * either for one travelTrackId or for the whole table. Deletes likewise work on one entity, on one
 * track, or on everything.
 */
package cn.galvadex.aviewer.modules.travelMedias

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import java.util.UUID

@Dao
interface TravelMediaDao {

    /**
     * With ABORT, inserting a row whose key already exists makes the call throw instead of
     * overwriting the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: TravelMediaEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(entities: List<TravelMediaEntity>)

    @Query("SELECT * FROM travel_medias WHERE travelTrackId = :trackId order by updateTime DESC")
    suspend fun getEntities(trackId: UUID): List<TravelMediaEntity>

    @Query("SELECT * FROM travel_medias order by updateTime DESC")
    suspend fun getSnapshoot(): List<TravelMediaEntity>

    @Delete
    suspend fun deleteEntity(entity: TravelMediaEntity)

    @Query("DELETE FROM travel_medias WHERE travelTrackId = :trackId")
    suspend fun deleteEntities(trackId: UUID)

    @Query("DELETE FROM travel_medias")
    suspend fun clear()

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(entity: TravelMediaEntity)
}
