/*
 * Declares Room queries for the travelLabels table, whose rows belong to an owning id in entityId
 * and are split by a numeric type column. Inserts overwrite on key conflict, and the per-id reads
 * return rows newest startTime first.
 */
package cn.galvadex.aviewer.modules.travelLabel

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import java.util.UUID

@Dao
interface TravelLabelDao{
    /**
     * REPLACE means a row whose primary key already exists is deleted and rewritten, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(travelLabel:TravelLabelEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(track:List<TravelLabelEntity>)

    @Delete
    suspend fun deleteEntity(entity:TravelLabelEntity)

    /**
     * Removes only type 1 rows of that id; rows of other types stay.
     */
    @Query("DELETE FROM travelLabels Where entityId=:trackId and type=1")
    suspend fun deleteEntities(trackId:UUID)

    @Query("DELETE FROM travelLabels")
    suspend fun clear()

    @Query("SELECT * FROM travelLabels Where entityId=:trackId and type=2 order by startTime desc")
    suspend fun getEntities(trackId:UUID):List<TravelLabelEntity>

    @Query("SELECT * FROM travelLabels Where entityId=:trackId and type=1 order by startTime desc")
    suspend fun getMedias(trackId:UUID):List<TravelLabelEntity>

    @Update
    suspend fun update(label:TravelLabelEntity)

    @Query("SELECT * from travelLabels")
    suspend fun getSnapshoot():List<TravelLabelEntity>
}
