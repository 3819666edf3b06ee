/*
 * Builds a zip backup of the app's database, its data files, media and poster files, and saves it
 * under the shared Downloads folder through MediaStore. performBackup first inserts a pending
 * MediaStore item, then writes the five DAO snapshots and a metadata object as JSON files in
 * cacheDir, and gathers the file lists. It then streams everything into the item's output stream
 * with createZipArchive. Finally it deletes the temporary JSON files and clears IS_PENDING.
 * Progress moves from 0.1 to 0.65 while preparing, from 0.65 to 0.95 across the zip entries, then
 * to 1. Any exception deletes the MediaStore item and reports failure through onComplete.
 */
package cn.galvadex.aviewer.utils.backup

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import cn.galvadex.aviewer.data.database.AppDatabase
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 备份工具类
 */
class BackupUtil(private val context: Context) {

    /**
     * BACKUP_DIR_NAME serves as both the MediaStore subfolder under Downloads and the folder shown
     * in displayPath. The two JSON names serve as both the temporary cacheDir file names and the
     * entry names at the zip root.
     */
    companion object {
        const val BACKUP_DIR_NAME = "backups"
        private const val DATABASE_BACKUP_FILE = "database_backup.json"
        private const val METADATA_FILE = "metadata.json"

        // 海报相关目录名称
        private const val POSTER_TEMPLATES_DIR = "poster_templates"
        /**
         * These are only zip entry prefixes. The folders they come from on disk are
         * poster/templates and poster/posters under filesDir, as the getter methods below show.
         */
        private const val POSTER_PROJECTS_DIR = "poster_projects"
    }

    /**
     * 执行完整备份
     */
    suspend fun performBackup(
        dataDir: File,
        onProgress: (Float, String) -> Unit,
        onComplete: (success: Boolean, filePath: String?, displayPath: String?, error: String?) -> Unit
    ) {
        // Both variables are declared outside the try so that finally can close the stream and
        // catch can delete a half-written MediaStore item.
        var outputStream: OutputStream? = null
        var backupFileUri: Uri? = null

        try {
            // 生成备份文件名称
            onProgress(0.1f, "正在准备备份目录...")
            // The pattern gives second resolution, so two backups started within the same second
            // ask MediaStore for the same display name.
            val timestamp =
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val backupFileName = "backup_$timestamp.zip"
            // displayPath is readable text for the caller only. It is built by hand from the
            // constants and is not read back from the Uri.
            val displayPath = "Downloads/$BACKUP_DIR_NAME/$backupFileName"

            // 使用 MediaStore 创建文件
            backupFileUri = createBackupFileInMediaStore(backupFileName)
                ?: throw Exception("无法创建备份文件")

            // 导出数据库数据为JSON
            onProgress(0.2f, "正在导出数据库...")
            // The database is read and serialized before any output stream is opened, so a DAO
            // failure only needs the pending item deleted.
            val databaseJson = exportDatabaseToJson()
            val databaseFile = File(context.cacheDir, DATABASE_BACKUP_FILE)
            // toString(2) pretty-prints with two-space indentation. FileWriter truncates the file,
            // so a leftover file from an earlier run is overwritten.
            writeToFile(databaseFile, databaseJson.toString(2))

            // 创建元数据
            val metadata = createMetadata()
            val metadataFile = File(context.cacheDir, METADATA_FILE)
            writeToFile(metadataFile, metadata.toString(2))

            // 收集 data 目录文件（仅第一层）
            onProgress(0.4f, "正在收集Data目录文件...")
            val dataFiles = mutableListOf<File>()
            // Only the files on the first level of dataDir are listed. A null from listFiles gives
            // an empty list.
            if (dataDir.exists() && dataDir.isDirectory) {
                dataFiles.addAll(dataDir.listFiles { file -> file.isFile } ?: emptyArray())
            }

            // 收集 media 目录文件
            onProgress(0.5f, "正在收集媒体文件...")
            // createMetadata already walked this same directory to count its files, so the count
            // in metadata.json comes from a separate, earlier walk than the list zipped here.
            val mediaFiles = collectMediaFiles()

            // 收集海报目录文件
            onProgress(0.55f, "正在收集海报模板文件...")
            val posterTemplateFiles = collectPosterTemplates()

            onProgress(0.6f, "正在收集海报工程文件...")
            val posterProjectFiles = collectPosterProjects()

            // 创建压缩包
            onProgress(0.65f, "正在创建压缩包...")
            // This stream is handed to createZipArchive, whose use block closes it together with
            // the ZipOutputStream.
            outputStream = context.contentResolver.openOutputStream(backupFileUri)
                ?: throw Exception("无法打开输出流")

            // Every zip entry is written synchronously from the calling coroutine, and onProgress
            // is called once per entry.
            createZipArchive(
                outputStream = outputStream,
                databaseFile = databaseFile,
                metadataFile = metadataFile,
                dataFiles = dataFiles,
                mediaFiles = mediaFiles,
                posterTemplateFiles = posterTemplateFiles,
                posterProjectFiles = posterProjectFiles,
                onProgress = onProgress
            )

            // 清理临时文件
            databaseFile.delete()
            // The temporary files are removed only on this success path. After a failure they stay
            // in cacheDir until the next run overwrites them.
            metadataFile.delete()

            // 更新文件状态为完成
            val values = ContentValues().apply {
                // Setting IS_PENDING to 0 makes the finished file visible to other apps. It must
                // come after the zip has been fully written and closed.
                put(MediaStore.MediaColumns.IS_PENDING, 0)
            }
            context.contentResolver.update(backupFileUri, values, null, null)

            onProgress(1f, "备份完成!")
            // filePath receives the content Uri as a string, not a filesystem path.
            onComplete(true, backupFileUri.toString(), displayPath, null)

        } catch (e: Exception) {
            // 如果失败，删除创建的文件
            backupFileUri?.let {
                // A failing delete is swallowed so that onComplete still reports the original
                // error.
                try {
                    context.contentResolver.delete(it, null, null)
                } catch (deleteException: Exception) {
                    // 忽略删除异常
                }
            }
            // e.message may be null, so the caller can receive a failure with no error text.
            onComplete(false, null, null, e.message)
        } finally {
            outputStream?.close()
        }
    }

    /**
     * 使用 MediaStore 创建备份文件
     */
    private fun createBackupFileInMediaStore(fileName: String): Uri? {
        // IS_PENDING = 1 keeps the item hidden from other apps while it is being written, until
        // performBackup resets it. RELATIVE_PATH places it in a backups folder inside the
        // Downloads directory.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/zip")
            put(MediaStore.MediaColumns.IS_PENDING, 1)
            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS + File.separator + BACKUP_DIR_NAME
            )
        }

        val resolver = context.contentResolver
        val collection =
            MediaStore.Downloads.EXTERNAL_CONTENT_URI

        // insert returns null when the row cannot be created, and performBackup turns that into an
        // exception.
        return resolver.insert(collection, contentValues)
    }

    /**
     * 压缩备份文件，海报文件按各自目录映射路径
     */
    private fun createZipArchive(
        outputStream: OutputStream,
        databaseFile: File,
        metadataFile: File,
        dataFiles: List<File>,
        mediaFiles: List<File>,
        posterTemplateFiles: List<File>,
        posterProjectFiles: List<File>,
        onProgress: (Float, String) -> Unit
    ) {
        var processedFiles = 0
        // The count covers the two JSON files plus every collected file. Progress is 0.65 + n ×
        // 0.3 / total, so the last entry reaches 0.95. For example, with 3 data files and 5 media
        // files the total is 10, and the fourth entry reports 0.65 + 4 × 0.03 = 0.77.
        val totalFiles =
            2 + dataFiles.size + mediaFiles.size + posterTemplateFiles.size + posterProjectFiles.size

        // 使用 ZipOutputStream 直接写入输出流
        val zipStream = ZipOutputStream(outputStream)

        // use finishes the zip central directory and closes the underlying MediaStore stream, even
        // if an entry throws.
        zipStream.use { zos ->
            // 添加数据库 JSON
            addFileToZip(zos, databaseFile, DATABASE_BACKUP_FILE)
            onProgress(
                0.65f + (++processedFiles * 0.3f / totalFiles),
                "正在压缩文件 $processedFiles/$totalFiles..."
            )

            // 添加元数据文件
            addFileToZip(zos, metadataFile, METADATA_FILE)
            onProgress(
                0.65f + (++processedFiles * 0.3f / totalFiles),
                "正在压缩文件 $processedFiles/$totalFiles..."
            )

            // 添加 data 目录文件
            for (file in dataFiles) {
                // Data files come only from the first level of dataDir, so their bare names cannot
                // collide under data/.
                val entryName = "data/${file.name}"
                addFileToZip(zos, file, entryName)
                onProgress(
                    0.65f + (++processedFiles * 0.3f / totalFiles),
                    "正在压缩文件 $processedFiles/$totalFiles..."
                )
            }

            // 添加 media 目录文件
            val mediaDir = getMediaDirectory()
            for (file in mediaFiles) {
                // relativeTo works here because every file in mediaFiles was found by walking this
                // same directory. For example, travel_medias/abc/1.jpg becomes media/abc/1.jpg.
                // The separator replace keeps zip paths slash-separated.
                val relativePath = file.relativeTo(mediaDir).path
                val entryName = "media/$relativePath".replace(File.separatorChar, '/')
                addFileToZip(zos, file, entryName)
                onProgress(
                    0.65f + (++processedFiles * 0.3f / totalFiles),
                    "正在压缩媒体文件 $processedFiles/$totalFiles..."
                )
            }

            // 添加海报模板文件
            val posterTemplatesDir = getPosterTemplatesDirectory()
            for (file in posterTemplateFiles) {
                // For example, filesDir/poster/templates/t1/bg.png is stored as
                // poster_templates/t1/bg.png, which keeps the subfolder structure under the new
                // prefix.
                val relativePath = file.relativeTo(posterTemplatesDir).path
                val entryName =
                    "$POSTER_TEMPLATES_DIR/$relativePath".replace(File.separatorChar, '/')
                addFileToZip(zos, file, entryName)
                onProgress(
                    0.65f + (++processedFiles * 0.3f / totalFiles),
                    "正在压缩海报模板文件 $processedFiles/$totalFiles..."
                )
            }

            // 添加海报工程文件
            val posterProjectsDir = getPosterProjectsDirectory()
            for (file in posterProjectFiles) {
                // Projects follow the same mapping: filesDir/poster/posters/x/p.json becomes
                // poster_projects/x/p.json.
                val relativePath = file.relativeTo(posterProjectsDir).path
                val entryName =
                    "$POSTER_PROJECTS_DIR/$relativePath".replace(File.separatorChar, '/')
                addFileToZip(zos, file, entryName)
                onProgress(
                    0.65f + (++processedFiles * 0.3f / totalFiles),
                    "正在压缩海报工程文件 $processedFiles/$totalFiles..."
                )
            }
        }
    }

    /**
     * 导出数据库到JSON
     */
    private suspend fun exportDatabaseToJson(): JSONObject {
        val database = AppDatabase.getDatabase(context)
        val json = JSONObject()
        // The format version is fixed at 1. createMetadata writes the same value as
        // database_version.
        json.put("db_version", 1)

        // Each helper reads a full DAO snapshot and adds one array under its own key: tracks,
        // file_counts, travel_labels, travel_media and travel_logs.
        backupTrack(json, database)

        backupFileCount(json, database)

        backupTravelLabel(json, database)

        backupTravelMedia(json, database)

        backupTravelLog(json, database)

        return json
    }

    private suspend fun backupTrack(json: JSONObject, database: AppDatabase) {
        // 表一：轨迹信息
        val trackDao = database.trackDao()
        // Every nullable numeric field is written as its toString text, or as an empty string when
        // null. A restore therefore has to parse these values from strings, while locked, toped
        // and fileName keep their native JSON types.
        val trackSnapShoot = trackDao.getSnapshoot()
        val tracksArray = JSONArray()
        for (track in trackSnapShoot) {
            val trackJson = JSONObject()
            // UUIDs are written in their string form so that they survive JSON, which has no UUID
            // type.
            trackJson.put("uuid", track.uuid.toString())
            trackJson.put("trackName", track.trackName)
            trackJson.put("motionType", track.motionType)
            trackJson.put("startTime", track.startTime.toString())
            trackJson.put("endTime", track.endTime?.toString() ?: "")
            trackJson.put("distance", track.distance?.toString() ?: "")
            trackJson.put("motionDuration", track.motionDuration?.toString() ?: "")
            trackJson.put("maxSpeed", track.maxSpeed?.toString() ?: "")
            trackJson.put("minSpeed", track.minSpeed?.toString() ?: "")
            trackJson.put("maxUpSlope", track.maxUpSlope?.toString() ?: "")
            trackJson.put("maxDownSlope", track.maxDownSlope?.toString() ?: "")
            trackJson.put("cumulativeClimb", track.cumulativeClimb?.toString() ?: "")
            trackJson.put("cumulativeDecrease", track.cumulativeDecrease?.toString() ?: "")
            trackJson.put("maxAltitude", track.maxAltitude?.toString() ?: "")
            trackJson.put("minAltitude", track.minAltitude?.toString() ?: "")
            trackJson.put("locked", track.locked)
            trackJson.put("toped", track.toped)
            trackJson.put("fileName", track.fileName)
            // 对应的经纬度
            trackJson.put("maxSpeedLat", track.maxSpeedLat?.toString() ?: "")
            trackJson.put("maxSpeedLon", track.maxSpeedLon?.toString() ?: "")
            trackJson.put("minSpeedLat", track.minSpeedLat?.toString() ?: "")
            trackJson.put("minSpeedLon", track.minSpeedLon?.toString() ?: "")
            trackJson.put("maxUpSlopeLat", track.maxUpSlopeLat?.toString() ?: "")
            trackJson.put("maxUpSlopeLon", track.maxUpSlopeLon?.toString() ?: "")
            trackJson.put("maxDownSlopeLat", track.maxDownSlopeLat?.toString() ?: "")
            trackJson.put("maxDownSlopeLon", track.maxDownSlopeLon?.toString() ?: "")
            trackJson.put("maxAltitudeLat", track.maxAltitudeLat?.toString() ?: "")
            trackJson.put("maxAltitudeLon", track.maxAltitudeLon?.toString() ?: "")
            trackJson.put("minAltitudeLat", track.minAltitudeLat?.toString() ?: "")
            trackJson.put("minAltitudeLon", track.minAltitudeLon?.toString() ?: "")
            tracksArray.put(trackJson)
        }
        json.put("tracks", tracksArray)
    }

    private suspend fun backupFileCount(json: JSONObject, database: AppDatabase) {
        // 表二：文件 - 计数表
        val fileCountDao = database.fileCountDao()
        val fileCountSnapshot = fileCountDao.getSnapshoot()
        val fileCountsArray = JSONArray()
        for (fileCount in fileCountSnapshot) {
            val fileCountJson = JSONObject()
            // Each row holds only the uuid and its useCount.
            fileCountJson.put("uuid", fileCount.uuid.toString())
            fileCountJson.put("useCount", fileCount.useCount)
            fileCountsArray.put(fileCountJson)
        }
        json.put("file_counts", fileCountsArray)
    }

    private suspend fun backupTravelLabel(json: JSONObject, database: AppDatabase) {
        // 表三：轨迹点标签
        val travelLabelDao = database.travelLabelDao()
        val travelLabelSnapshot = travelLabelDao.getSnapshoot()
        val travelLabelsArray = JSONArray()
        for (travelLabel in travelLabelSnapshot) {
            val labelJson = JSONObject()
            labelJson.put("uuid", travelLabel.uuid.toString())
            labelJson.put("trackId", travelLabel.trackId.toString())
            // labelTime, the coordinates and expense are put as their native values, not as
            // strings, unlike the nullable track fields.
            labelJson.put("labelTime", travelLabel.labelTime)
            labelJson.put("lat", travelLabel.lat)
            labelJson.put("lng", travelLabel.lng)
            labelJson.put("content", travelLabel.content)
            labelJson.put("pinType", travelLabel.pinType)
            labelJson.put("expense", travelLabel.expense)
            travelLabelsArray.put(labelJson)
        }
        json.put("travel_labels", travelLabelsArray)
    }

    private suspend fun backupTravelMedia(json: JSONObject, database: AppDatabase) {
        // 表四：travel media
        val travelMediaDao = database.travelMediaDao()
        val travelMediaSnapshot = travelMediaDao.getSnapshoot()
        val travelMediasArray = JSONArray()
        for (media in travelMediaSnapshot) {
            val mediaJson = JSONObject()
            mediaJson.put("id", media.id.toString())
            mediaJson.put("trackId", media.trackId.toString())
            mediaJson.put("lat", media.lat)
            mediaJson.put("lng", media.lng)
            mediaJson.put("publicFilePath", media.publicFilePath)
            // localUri is the only nullable field in this table turned into text, with an empty
            // string when it is null.
            mediaJson.put("localUri", media.localUri?.toString() ?: "")
            mediaJson.put("content", media.content)
            mediaJson.put("pinType", media.pinType)
            travelMediasArray.put(mediaJson)
        }
        json.put("travel_media", travelMediasArray)
    }

    private suspend fun backupTravelLog(json: JSONObject, database: AppDatabase) {
        // 表五: 轨迹时间轴
        val travelLogDao = database.travelLogDao()
        val travelLogSnapshot = travelLogDao.getSnapshoot()
        val travelLogsArray = JSONArray()
        for (log in travelLogSnapshot) {
            val logJson = JSONObject()
            // Log rows are exported without an identifier of their own, only the owning trackId,
            // createTime and logContent.
            logJson.put("trackId", log.trackId.toString())
            logJson.put("createTime", log.createTime)
            logJson.put("logContent", log.logContent)
            travelLogsArray.put(logJson)
        }
        json.put("travel_logs", travelLogsArray)
    }

    /**
     * 创建元数据，包含媒体与海报目录信息
     */
    private fun createMetadata(): JSONObject {
        val metadata = JSONObject()
        // The backup time is stored as epoch milliseconds from the device clock.
        metadata.put("backup_time", System.currentTimeMillis())
        metadata.put("app_version", getAppVersion())
        metadata.put("android_version", Build.VERSION.RELEASE)
        metadata.put("device_model", Build.MODEL)
        metadata.put("database_version", 1)

        // 记录 media 目录信息
        val mediaDir = getMediaDirectory()
        val mediaInfo = JSONObject()
        // When the folder is missing, the count is 0 and the path field holds a placeholder text
        // instead of a real path. The same pattern repeats for both poster folders below.
        if (mediaDir.exists()) {
            val mediaFiles = collectMediaFiles()
            mediaInfo.put("total_files", mediaFiles.size)
            mediaInfo.put("media_dir_path", mediaDir.absolutePath)
        } else {
            mediaInfo.put("total_files", 0)
            mediaInfo.put("media_dir_path", "不存在")
        }
        metadata.put("media_files", mediaInfo)

        // 记录 poster_templates 目录信息
        val posterTemplatesDir = getPosterTemplatesDirectory()
        val templatesInfo = JSONObject()
        if (posterTemplatesDir.exists()) {
            val templateFiles = collectPosterTemplates()
            templatesInfo.put("total_files", templateFiles.size)
            templatesInfo.put("templates_dir_path", posterTemplatesDir.absolutePath)
        } else {
            templatesInfo.put("total_files", 0)
            templatesInfo.put("templates_dir_path", "不存在")
        }
        metadata.put("poster_templates", templatesInfo)

        // 记录 poster_projects 目录信息
        val posterProjectsDir = getPosterProjectsDirectory()
        val projectsInfo = JSONObject()
        if (posterProjectsDir.exists()) {
            val projectFiles = collectPosterProjects()
            projectsInfo.put("total_files", projectFiles.size)
            projectsInfo.put("projects_dir_path", posterProjectsDir.absolutePath)
        } else {
            projectsInfo.put("total_files", 0)
            projectsInfo.put("projects_dir_path", "不存在")
        }
        metadata.put("poster_projects", projectsInfo)

        return metadata
    }

    /**
     * 收集 media 目录下的文件
     */
    private fun collectMediaFiles(): List<File> {
        val mediaDir = getMediaDirectory()
        val fileList = mutableListOf<File>()

        // The folder must both exist and be a directory. Otherwise the result is an empty list,
        // and no entries are added under media/.
        if (mediaDir.exists() && mediaDir.isDirectory) {
            collectFilesRecursively(mediaDir, fileList)
        }

        return fileList
    }

    /**
     * 获取 poster_templates 目录下的文件
     */
    private fun collectPosterTemplates(): List<File> {
        val templatesDir = getPosterTemplatesDirectory()
        val fileList = mutableListOf<File>()

        if (templatesDir.exists() && templatesDir.isDirectory) {
            collectFilesRecursively(templatesDir, fileList)
        }

        return fileList
    }

    /**
     * 获取 poster_projects 目录下的文件
     */
    private fun collectPosterProjects(): List<File> {
        val projectsDir = getPosterProjectsDirectory()
        val fileList = mutableListOf<File>()

        if (projectsDir.exists() && projectsDir.isDirectory) {
            collectFilesRecursively(projectsDir, fileList)
        }

        return fileList
    }

    /**
     * 递归收集指定目录下符合扩展名的文件
     */
    private fun collectFilesRecursively(dir: File, fileList: MutableList<File>) {
        // listFiles returns null for an unreadable folder, and such a folder is skipped without
        // error. Subfolders are followed with no depth limit.
        dir.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                collectFilesRecursively(file, fileList)
            } else {
                // 只备份指定扩展名的文件
                val validExtensions = listOf(
                    ".jpg", ".jpeg", ".png",".gif", ".bmp", ".mp4",".avi", ".mov", ".mkv", ".json",
                    ".svg", ".itp"
                )
                // The suffix match ignores case, so IMG.JPG is kept while a .webp or .txt file is
                // left out of the backup.
                if (validExtensions.any { file.name.endsWith(it, ignoreCase = true) }) {
                    fileList.add(file)
                }
            }
        }
    }

    /**
     * 获取应用版本
     */
    private fun getAppVersion(): String {
        return try {
            // A missing package info gives "Unknown". A null versionName becomes the text "null"
            // through toString.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.toString()
        } catch (e: Exception) {
            "Unknown"
        }
    }

    /**
     * 写入文件
     */
    private fun writeToFile(file: File, content: String) {
        // use closes the writer even if write throws. On Android, FileWriter encodes the text as
        // UTF-8.
        FileWriter(file).use { writer ->
            writer.write(content)
        }
    }

    /**
     * 获取 media 目录
     */
    private fun getMediaDirectory(): File {
        // If getExternalFilesDir returns null, the File constructor treats the parent as absent
        // and yields a relative travel_medias path, which normally does not exist, so no media is
        // collected.
        return File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "travel_medias")
    }

    private fun getPosterTemplatesDirectory(): File {
        // Poster folders live in internal storage, unlike media, which lives in app-specific
        // external storage.
        return File(context.filesDir, "poster/templates")
    }

    private fun getPosterProjectsDirectory(): File {
        return File(context.filesDir, "poster/posters")
    }

    /**
     * 添加文件到ZIP，支持自定义zip中的路径
     */
    private fun addFileToZip(zos: ZipOutputStream, file: File, entryName: String) {
        // A file that has vanished since it was collected produces no entry, but createZipArchive
        // still counts it toward progress.
        if (!file.exists()) return
        FileInputStream(file).use { fis ->
            val buffer = ByteArray(8192)
            // ZipOutputStream throws a ZipException for a duplicate entry name, and
            // performBackup's catch turns that into a failed backup.
            val zipEntry = ZipEntry(entryName)
            zos.putNextEntry(zipEntry)
            var length: Int
            // The file is copied in 8 KB chunks. read returns -1 at end of file, which ends the
            // loop.
            while (fis.read(buffer).also { length = it } > 0) {
                zos.write(buffer, 0, length)
            }
            // closeEntry completes the current entry's data and CRC before the next entry starts.
            zos.closeEntry()
        }
    }

}
