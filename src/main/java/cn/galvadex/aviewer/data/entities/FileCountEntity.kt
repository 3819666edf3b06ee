package cn.galvadex.aviewer.data.entities

import java.util.UUID

/**
 * Pairs a UUID with its use count; equality compares both fields.
 */
data class FileCountEntity(
    val uuid: UUID,
    val useCount: Int
)
