package cn.galvadex.aviewer.settings

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FilterOutputStream
import java.util.concurrent.CountDownLatch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Stands in for the device's media provider (Robolectric has none): an insert makes a row whose
 * file is <public directory of RELATIVE_PATH>/<DISPLAY_NAME>, as on a device; writes, update,
 * delete and query work on those rows. Only what BackupUtil uses.
 */
class MediaStoreStandIn : ContentProvider() {
    private val rows = mutableMapOf<Long, ContentValues>()
    private var nextId = 1L

    /** While set, writes into a new row wait for it to open (a slow disk: the progress stays on screen). */
    var gate: CountDownLatch? = null

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        rows[id] = ContentValues(values)
        // the app's openOutputStream gets the row's file (Robolectric's file descriptors need
        // JVM flags the build doesn't pass, so no openFile)
        return ContentUris.withAppendedId(uri, id).also { itemUri ->
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(itemUri) {
                object : FilterOutputStream(fileOf(id).apply { parentFile?.mkdirs() }.outputStream()) {
                    override fun write(b: Int) { gate?.await(); out.write(b) }
                }
            }
        }
    }

    private fun fileOf(id: Long): File {
        val row = rows[id] ?: throw java.io.FileNotFoundException("no row $id")
        val path = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).trim('/')
        return File(
            File(Environment.getExternalStoragePublicDirectory(path.substringBefore('/')), path.substringAfter('/', "")),
            row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
        )
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val row = rows[ContentUris.parseId(uri)] ?: return 0
        row.putAll(values)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val id = ContentUris.parseId(uri)
        if (id !in rows) return 0
        fileOf(id).delete()
        rows.remove(id)
        return 1
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING)
        return MatrixCursor(columns).apply {
            rows.forEach { (id, v) -> addRow(arrayOf(id, v.get(columns[1]), v.get(columns[2]), v.get(columns[3]))) }
        }
    }

    override fun getType(uri: Uri): String? = null

    companion object {
        fun install(): MediaStoreStandIn = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
    }
}
