/*
 * Serves an in-memory MediaStore for tests. install registers it under the MediaStore authority.
 * insert and add create rows with increasing IDs, each backed by a file, and query, update, delete
 * and getType read and change those rows. Reads and writes to a row's content URI go to its file
 * through stream suppliers registered on Robolectric's ContentResolver shadow.
 */
package cn.galvadex.aviewer.poster

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The device's MediaStore, which Robolectric lacks: rows of the images collection, each file kept
 * in [dir]. Holds what the app puts in (insert, update, delete, write) and what a test adds.
 */
class MediaStoreProvider : ContentProvider() {
    lateinit var dir: File
    val rows = linkedMapOf<Long, ContentValues>()
    /**
     * IDs start at 1 and only grow, so an ID is never handed out twice, even after a delete.
     */
    private var nextId = 1L

    override fun onCreate() = true.also { dir = File(context!!.cacheDir, "media").apply { mkdirs() } }

    fun file(id: Long) = File(dir, "$id")

    /** Adds a [w] x [h] picture of one [color] as the gallery would hold it; returns its content uri. */
    fun add(name: String, w: Int, h: Int, color: Int): Uri = insert(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name); put(MediaStore.MediaColumns.MIME_TYPE, "image/png") }
    ).also { uri ->
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // insert has already created an empty file, and this fills it with the PNG bytes.
        FileOutputStream(file(ContentUris.parseId(uri))).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        rows[id] = ContentValues(values ?: ContentValues()).apply {
            put(MediaStore.MediaColumns._ID, id)
            // DATE_MODIFIED grows with the ID, so a later insert always has a later date.
            put(MediaStore.MediaColumns.DATE_MODIFIED, 1_700_000_000L + id)
        }
        // The empty file exists from the start, so a query right after insert reports SIZE 0 and
        // streams can open the file.
        file(id).createNewFile()
        // streams go straight to the file (Robolectric's ParcelFileDescriptor needs java.io opened to it)
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).also {
            shadowOf(context!!.contentResolver).registerInputStreamSupplier(it) { FileInputStream(file(id)) }
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { FileOutputStream(file(id)) }
        }
    }

    /**
     * For a collection URI such as .../images/media the last segment is not a number, so id is
     * null and every row is returned; .../images/media/5 returns row 5 only. Selection and sort
     * are ignored.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val id = uri.lastPathSegment?.toLongOrNull()
        val cols = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
        return MatrixCursor(cols).apply {
            // Only URIs whose second path segment is "images" get rows, so other collections
            // return an empty cursor. Rows come newest first by reversing insertion order. SIZE is
            // read from the file, and other columns come from stored values.
            if (uri.pathSegments.getOrNull(1) == "images") rows.filterKeys { id == null || it == id }.entries.reversed().forEach { (k, v) ->
                addRow(cols.map { c -> if (c == MediaStore.MediaColumns.SIZE) file(k).length() else v.get(c) })
            }
        }
    }

    /**
     * Merges the new values into the row and returns 1, or 0 for an unknown ID; selection is
     * ignored.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
        rows[ContentUris.parseId(uri)]?.let { it.putAll(values); 1 } ?: 0

    /**
     * Only the row is removed; its file stays in dir.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int =
        if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0

    override fun getType(uri: Uri) = rows[ContentUris.parseId(uri)]?.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    companion object {
        fun install(): MediaStoreProvider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }
}
