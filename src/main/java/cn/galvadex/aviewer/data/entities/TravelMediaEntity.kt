/*
 * Room row for a media item linked to a track, with coordinates, a public path and an optional
 * local Uri.
 */
package cn.galvadex.aviewer.data.entities

import android.net.Uri
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * A new media row gets empty content and pinType 16 unless the caller sets them.
 */
@Entity(tableName = "travel_medias")
data class TravelMediaEntity(
    @PrimaryKey val id: Long,
    val trackId: UUID,
    val lat: Double,
    val lng: Double,
    val publicFilePath: String,
    val localUri: Uri?,
    val content: String = "",
    val pinType: Int = 16
)
