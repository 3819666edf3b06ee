/*
 * Immutable photo record holding an id, a file path and an optional media store id.
 */
package cn.galvadex.aviewer.utils.file

data class PhotoElement(
    val id: String = "",
    val photoFilePath: String = "",
    val mediaStoreId: Long? = null
)
