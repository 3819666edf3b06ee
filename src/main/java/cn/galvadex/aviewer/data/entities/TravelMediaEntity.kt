package cn.galvadex.aviewer.data.entities

import android.net.Uri
import java.util.UUID

/**
 * localUri may be null; content defaults to empty and pinType to 16.
 */
data class TravelMediaEntity(
    val id: Long,
    val trackId: UUID,
    val lat: Double,
    val lng: Double,
    val publicFilePath: String,
    val localUri: Uri?,
    val content: String = "",
    val pinType: Int = 16
)
