/*
 * Converts UUIDs to canonical text and back for Room and passes null through; malformed text makes
 * UUID.fromString throw.
 */
package cn.galvadex.aviewer.data.database

import androidx.room.TypeConverter
import java.util.UUID

class UUIDConverter {
    @TypeConverter
    fun fromString(value: String?): UUID? {
        return value?.let { UUID.fromString(it) }
    }

    @TypeConverter
    fun toString(uuid: UUID?): String? {
        return uuid?.toString()
    }
}
