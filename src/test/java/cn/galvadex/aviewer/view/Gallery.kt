package cn.galvadex.aviewer.view

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The device's gallery (Robolectric has no media provider): photos and videos, each a file under
 * the cache dir whose path the rows give in _data, as MediaStore does. DATE_TAKEN is left 0, so
 * the app reads the time from the file itself (EXIF or the video's metadata).
 */
class Gallery : ContentProvider() {
    private class Item(val id: Long, val file: File, val mime: String, val video: Boolean)
    private val items = mutableListOf<Item>()

    override fun onCreate() = true

    private fun add(name: String, mime: String, video: Boolean, write: (File) -> Unit): Pair<Uri, File> {
        val id = items.size + 1L
        val file = File(context!!.cacheDir, "DCIM/$name").apply { parentFile!!.mkdirs(); write(this) }
        items += Item(id, file, mime, video)
        val base = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uri = ContentUris.withAppendedId(base, id)
        // Robolectric can't close a provider's ParcelFileDescriptor on this JDK; its content
        // resolver serves the file's bytes directly instead.
        shadowOf(context!!.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri to file
    }

    /** A JPEG whose EXIF DateTime says it was taken at [exifTime] ("yyyy:MM:dd HH:mm:ss"). */
    fun addPhoto(name: String, exifTime: String) = add(name, "image/jpeg", false) { file ->
        val jpeg = java.io.ByteArrayOutputStream().also {
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", it)
        }.toByteArray()
        // APP1: "Exif\0\0", a little-endian TIFF header, IFD0 with one entry (0x0132 DateTime, ASCII)
        val tiff = java.nio.ByteBuffer.allocate(8 + 2 + 12 + 4 + 20).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("II".toByteArray()).putShort(42).putInt(8)
            .putShort(1).putShort(0x0132).putShort(2).putInt(20).putInt(26).putInt(0)
            .put(exifTime.toByteArray()).put(0).array()
        val app1 = "Exif".toByteArray() + byteArrayOf(0, 0) + tiff
        val length = app1.size + 2
        file.writeBytes(jpeg.copyOfRange(0, 2) + byteArrayOf(0xFF.toByte(), 0xE1.toByte(), (length shr 8).toByte(), length.toByte()) +
            app1 + jpeg.copyOfRange(2, jpeg.size))
    }

    /** A video file; its metadata is what the test gives Robolectric's MediaMetadataRetriever. */
    fun addVideo(name: String) = add(name, "video/mp4", true) { it.writeBytes(ByteArray(64)) }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val cols = projection ?: arrayOf(MediaStore.MediaColumns._ID)
        val video = uri.pathSegments.contains("video")
        val id = uri.lastPathSegment?.toLongOrNull()
        return MatrixCursor(cols).apply {
            items.filter { it.video == video && (id == null || it.id == id) }.forEach { item ->
                addRow(cols.map { col ->
                    when (col) {
                        MediaStore.MediaColumns._ID -> item.id
                        MediaStore.MediaColumns.DISPLAY_NAME -> item.file.name
                        MediaStore.MediaColumns.MIME_TYPE -> item.mime
                        MediaStore.MediaColumns.SIZE -> item.file.length()
                        MediaStore.MediaColumns.DATA -> item.file.absolutePath
                        MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATE_ADDED -> item.file.lastModified() / 1000
                        else -> 0L
                    }
                })
            }
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(items.first { it.id == ContentUris.parseId(uri) && it.video == uri.pathSegments.contains("video") }.file,
            ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    companion object {
        fun install(): Gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
    }
}
