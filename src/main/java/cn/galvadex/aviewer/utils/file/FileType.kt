/*
 * Lists file categories as singleton subtypes, and fromString turns a category name into one of
 * them.
 */
package cn.galvadex.aviewer.utils.file

sealed class FileType {
    object Images : FileType()
    object Videos : FileType()
    object Zip : FileType()
    object File : FileType()
    object Audio : FileType()
    object Media : FileType()
    object Documents : FileType()
    object Unknow : FileType()

    companion object {
        fun fromString(type: String): FileType {
            // The input is lowercased first, so "Images" and "IMAGES" both give Images. Any other
            // string maps to File.
            return when (type.lowercase()) {
                "images" -> Images
                "videos" -> Videos
                "zip" -> Zip
                "file" -> File
                "audio" -> Audio
                "media" -> Media
                "documents" -> Documents
                else -> File
            }
        }
    }
}
