/*
 * Room table row pairing a UUID key with its integer use count.
 */
package cn.galvadex.aviewer.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "file_counts")
data class FileCountEntity(
    @PrimaryKey val uuid: UUID,
    val useCount: Int
)
