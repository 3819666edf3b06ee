/*
 * Lists images, videos, audio or documents from the shared external MediaStore collections, newest
 * first, as MediaStoreItem records. Each public query picks a collection and an optional MIME
 * filter and passes them to queryFiles. queryFiles reads five columns through the ContentResolver
 * and builds each row's content URI from the collection and the row ID. getMediaStoreId works the
 * other way and takes the numeric ID back out of a MediaStore or media-documents URI.
 */
package cn.galvadex.aviewer.utils.file

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * MediaStore 查询结果中的一项；dateModified 为秒
 */
data class MediaStoreItem(
    val uri: Uri,
    val name: String,
    val mimeType: String,
    val dateModified: Long,
    val size: Long,
    val isVideo: Boolean
)

/**
 * MediaStore 查询工具类
 */
object MediaStoreQueryUtils {

    /**
     * Only the video query passes true, so isVideo is false for images, audio and documents.
     */
    fun queryImageFiles(context: Context): List<MediaStoreItem> =
        queryFiles(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, false)

    fun queryVideoFiles(context: Context): List<MediaStoreItem> =
        queryFiles(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, true)

    fun queryAudioFiles(context: Context): List<MediaStoreItem> =
        queryFiles(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, false)

    fun queryDocumentFiles(context: Context): List<MediaStoreItem> {
        val documentMimeTypes = arrayOf(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain"
        )
        // Builds one "mime_type = ?" placeholder per type, joined with OR, so the eight
        // placeholders line up one-to-one with the eight values passed as selectionArgs.
        val selection = documentMimeTypes.joinToString(" OR ") { "${MediaStore.Files.FileColumns.MIME_TYPE} = ?" }
        return queryFiles(
            context,
            MediaStore.Files.getContentUri("external"),
            selection,
            documentMimeTypes,
            false
        )
    }

    private fun queryFiles(
        context: Context,
        collection: Uri,
        selection: String?,
        selectionArgs: Array<String>?,
        isVideo: Boolean
    ): List<MediaStoreItem> {
        val items = mutableListOf<MediaStoreItem>()
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE
        )
        // Rows are sorted by DATE_MODIFIED descending, so the newest come first. If the resolver
        // returns null, the list stays empty, and use closes the cursor even when reading a row
        // throws.
        context.contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
            val mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
            val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
            // getColumnIndexOrThrow above fails before any row is read if the provider lacks one
            // of the projected columns.
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idColumn)
                // The item URI is the collection URI with the row ID appended, so .../images/media
                // with ID 42 gives .../images/media/42. A null name or MIME type becomes an empty
                // string.
                items.add(
                    MediaStoreItem(
                        uri = ContentUris.withAppendedId(collection, id),
                        name = cursor.getString(nameColumn) ?: "",
                        mimeType = cursor.getString(mimeColumn) ?: "",
                        dateModified = cursor.getLong(dateColumn),
                        size = cursor.getLong(sizeColumn),
                        isVideo = isVideo
                    )
                )
            }
        }
        return items
    }

    /**
     * 从 URI 取 MediaStore ID：content://media/... 取末尾的 ID，
     * 媒体文档 URI（image:123）取冒号后的数字；其他 URI 返回 null
     */
    fun getMediaStoreId(uri: Uri): Long? {
        return when (uri.authority) {
            MediaStore.AUTHORITY -> uri.lastPathSegment?.toLongOrNull()
            "com.android.providers.media.documents" ->
                DocumentsContract.getDocumentId(uri).substringAfter(':').toLongOrNull()
            else -> null
        }
    }
}
