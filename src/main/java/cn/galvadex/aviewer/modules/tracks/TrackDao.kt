/*
 * Room DAO for track_entities: inserts, updates and deletes tracks, reads them once or as Flows
 * that emit again when the table changes, finds the track flagged as recording and searches title
 * and comment text.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import cn.galvadex.aviewer.data.entities.TrackEntity
import java.util.UUID
import kotlinx.coroutines.flow.Flow

@Dao
interface TrackDao {
    @Insert
    suspend fun insert(track: TrackEntity)

    @Update
    suspend fun updateTrack(track: TrackEntity)

    @Query("SELECT * FROM track_entities")
    suspend fun getAll(): List<TrackEntity>

    @Query("SELECT * FROM track_entities ORDER BY date DESC")
    fun getAllTracks(searchText:String): Flow<List<TrackEntity>>

    /**
     * Dates are compared as text, so this filter matches by time only when stored dates sort the
     * same way lexically as they do in time.
     */
    @Query("SELECT * FROM track_entities WHERE date >= :fromDate")
    fun getTracksFromDate(fromDate: String): Flow<List<TrackEntity>>

    @Query("SELECT * FROM track_entities WHERE id IN (:ids)")
    fun selectTracks(ids: List<UUID>): Flow<List<TrackEntity>>

    /**
     * Returns the first matching row if several are flagged, or null when none is.
     */
    @Query("SELECT * FROM track_entities WHERE is_recording = 1")
    suspend fun getRecordingTrack(): TrackEntity?

    @Query("UPDATE track_entities SET is_recording = 0")
    suspend fun setRecordingTrackClose():Int

    /**
     * Substring match on title or comment; % and _ inside searchText also act as wildcards.
     */
    @Query("SELECT * FROM track_entities WHERE title LIKE '%' || :searchText || '%' OR comment LIKE '%' || :searchText || '%'")
    suspend fun searchTracks(searchText: String): List<TrackEntity>

    @Query("SELECT * FROM track_entities WHERE id = :id")
    suspend fun getTrackById(id: UUID): TrackEntity?

    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    suspend fun insertAll(track: List<TrackEntity>)

    @Query("SELECT * FROM track_entities")
    suspend fun getSnapshoot(): List<TrackEntity>

    @Query("DELETE FROM track_entities WHERE id IN (:ids)")
    suspend fun deleteTracks(ids: List<UUID>)

    @Query("Delete FROM track_entities")
    suspend fun clear()
}
