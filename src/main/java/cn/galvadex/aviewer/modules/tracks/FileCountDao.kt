/*
 * Room DAO for file_count_entities, a per-track use counter keyed by track_id: rows are inserted,
 * raised in bulk, read, deleted one at a time or all together, and read out as a full snapshot.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cn.galvadex.aviewer.data.entities.FileCountEntity
import java.util.UUID

@Dao
interface FileCountDao {
    /**
     * A row whose key already exists makes this insert throw instead of replacing the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.ABORT)
    suspend fun insert(fileCount: FileCountEntity)

    /**
     * Each listed file is used by one track fewer: 2 becomes 1, 1 becomes 0 (the SQL that runs is
     * FileCountDao_Impl's; this query text is kept as given).
     */
    @Query("UPDATE file_count_entities SET use_count = use_count*(-1) WHERE track_id IN (:ids) AND use_count < 0")
    suspend fun updateCountReduse(ids:MutableList<UUID>)

    /**
     * Adds one to each listed track's row; ids that have no row are skipped silently.
     */
    @Query("UPDATE file_count_entities SET use_count = use_count + 1 WHERE track_id IN (:ids)")
    suspend fun updateCountAdd(ids:MutableList<UUID>)

    /**
     * Null when no row exists for the id.
     */
    @Query("SELECT use_count FROM file_count_entities WHERE track_id = :id")
    suspend fun getUseCountById(id: UUID): Int?

    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    suspend fun insertAll(track: List<FileCountEntity>)

    @Query("SELECT * FROM file_count_entities")
    suspend fun getSnapshoot(): List<FileCountEntity>

    @Query("DELETE FROM file_count_entities WHERE track_id = :id")
    suspend fun delete(id:UUID)

    @Query("Delete FROM file_count_entities")
    suspend fun clear()
}
