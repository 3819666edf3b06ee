/*
 * Restores the app's state from a zip backup chosen by the user. performRestore copies the Uri's
 * bytes to a cache file, unpacks them into a cache folder, reads metadata.json and refuses any
 * database_version above 1. It then runs fixed steps in order: the database tables from
 * database_backup.json inside one Room transaction, then the data, media, poster template and
 * poster project folders, each clearing its target directory before copying. Progress reaches
 * onProgress as a fraction from 0 to 1, with each step owning a slice, and the outcome goes to
 * onComplete. The temporary zip and folder are removed on success, on the version refusal and on
 * any exception that reaches performRestore.
 */
package cn.galvadex.aviewer.utils.backup

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.room.withTransaction
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.data.entities.FileCountEntity
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.data.entities.TravelLogEntity
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.utils.copyPosterTemplateToDir
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.zip.ZipInputStream

/**
 * Holds only the Context, which supplies the content resolver, the cache, files and external files
 * directories, and the database. Every private step reads from the folder that performRestore
 * extracts, so they only make sense after that extraction.
 */
class RestoreUtil(private val context: Context) {
    companion object {
        private const val TAG = "RestoreManager"
        // 海报工程文件相关常量
        private const val POSTER_PROJECTS_DIR = "poster_projects"
        /**
         * These are folder names inside the extracted backup. Their files are copied to
         * poster/templates and poster/posters under filesDir, not to folders with these names.
         */
        private const val POSTER_TEMPLATES_DIR = "poster_templates"
    }

    /**
     * 数据恢复的主入口函数
     * @param backupFileUri 备份文件的 Uri
     * @param dataDir 应用数据目录
     * @param onProgress 进度回调 (进度, 消息)
     * @param onComplete 完成回调 (是否成功, 错误消息)
     */
    suspend fun performRestore(
        backupFileUri: Uri,
        dataDir: File,
        onProgress: (Float, String) -> Unit,
        onComplete: (Boolean, String?) -> Unit
    ) {
        // Both temporary paths share one timestamp and are declared before the try, so the catch
        // block can delete them whichever step failed.
        val timestamp = System.currentTimeMillis()
        val backupFile = File(context.cacheDir, "restore_backup_$timestamp.zip")
        val extractDir = File(context.cacheDir, "restore_temp_$timestamp")
        try {
            onProgress(0.1f, "正在验证备份文件...")

            // 1. 将 Uri 转换为临时文件
            // openInputStream returns null when the provider can't open the Uri. That case is
            // turned into an exception and reported through onComplete.
            context.contentResolver.openInputStream(backupFileUri)?.use { input ->
                FileOutputStream(backupFile).use { output ->
                    input.copyTo(output)
                }
            } ?: throw Exception("无法读取备份文件")

            // 2. 创建临时目录并解压
            extractDir.mkdirs()

            onProgress(0.2f, "正在解压备份文件...")
            // extractZip throws on an entry whose path leaves extractDir, and the catch below
            // reports that.
            extractZip(backupFile, extractDir)
            // The copied zip is not needed once it is unpacked. The catch block deletes it again,
            // which does nothing if it is already gone.
            backupFile.delete()

            // 3. 验证 metadata 文件
            val metadataFile = File(extractDir, "metadata.json")
            // A backup without metadata is rejected here, before any table or folder has been
            // cleared.
            if (!metadataFile.exists()) {
                throw Exception("备份文件损坏：缺少元数据文件")
            }

            // Malformed JSON throws here, still before anything existing is touched.
            val metadata = readJsonFromFile(metadataFile)

            // 4. 检查数据库版本兼容性
            onProgress(0.3f, "正在检查数据库兼容性...")
            // A missing key gives -1. Only values above 1 are refused: 2 stops the restore, while
            // -1 or 0 pass this check and then skip the database step in restoreDatabase, so only
            // the folders are restored.
            val backupDbVersion = metadata.optInt("database_version", -1)
            if (backupDbVersion > 1) {
                onProgress(1f, "备份文件是由较新的应用创建的，当前应用不支持。")
                onComplete(false, "备份文件版本过高")
                // This path returns early and skips the cleanup at the end of the try, so the
                // extracted folder is removed here.
                extractDir.deleteRecursively()
                return
            }

            // 5. 执行各项恢复
            onProgress(0.4f, "正在恢复数据库...")
            // The database step commits before any folder is touched. An exception in a later file
            // step reaches the catch below, but the committed tables stay restored.
            restoreDatabase(extractDir, backupDbVersion)

            onProgress(0.5f, "正在恢复应用数据...")
            // dataDir is emptied even when the backup holds no data folder.
            restoreDataFile(dataDir, extractDir, onProgress)

            onProgress(0.7f, "正在恢复媒体文件...")
            restoreMediaFile(extractDir, onProgress)

            onProgress(0.8f, "正在恢复海报模板...")
            restorePosterTemplates(extractDir, onProgress)

            onProgress(0.9f, "正在恢复海报工程...")
            restorePosterProjects(extractDir, onProgress)

            // 6. 清理临时文件
            onProgress(1f, "恢复完成!")
            extractDir.deleteRecursively()
            onComplete(true, null)

        } catch (e: Exception) {
            backupFile.delete()
            extractDir.deleteRecursively()
            // e.message can be null, so onComplete may receive false together with a null message.
            onComplete(false, e.message)
        }
    }

    /**
     * 解压 ZIP 文件
     */
    private fun extractZip(zipFile: File, destDir: File) {
        // The trailing separator makes the prefix test accept only paths inside destDir. With
        // destDir /cache/restore_temp_5, an entry that resolves to /cache/restore_temp_5x/a fails
        // because it does not start with /cache/restore_temp_5/, and an entry named ../a resolves
        // to /cache/a and fails too.
        val destPath = destDir.canonicalPath + File.separator
        // Entries are read one after another from a single stream, and use closes it even when the
        // path check throws.
        ZipInputStream(FileInputStream(zipFile)).use { zipIn ->
            var entry = zipIn.nextEntry
            while (entry != null) {
                // canonicalPath resolves ".." segments, so the check below compares where the
                // entry would really be written.
                val filePath = File(destDir, entry.name)
                // 拒绝解压到目标目录之外的条目
                if (!filePath.canonicalPath.startsWith(destPath)) {
                    throw Exception("备份文件损坏：非法的文件路径")
                }
                if (entry.isDirectory) {
                    filePath.mkdirs()
                } else {
                    // Parent folders are created here because an archive may list a file before,
                    // or without, an entry for its directory.
                    filePath.parentFile?.mkdirs()
                    // copyTo on zipIn reads only the current entry's bytes, because the stream
                    // reports end of data at each entry boundary. use closes only the output file.
                    FileOutputStream(filePath).use { output ->
                        zipIn.copyTo(output)
                    }
                }
                zipIn.closeEntry()
                // nextEntry returns null after the last entry, which ends the loop.
                entry = zipIn.nextEntry
            }
        }
    }

    /**
     * 恢复数据库
     */
    private suspend fun restoreDatabase(extractDir: File, backupDbVersion: Int) {
        val dbBackupFile = File(extractDir, "database_backup.json")
        // Both conditions must hold. A version other than 1, or a missing JSON file, leaves the
        // current tables untouched.
        if (dbBackupFile.exists() && backupDbVersion == 1) {
            restoreDatabaseFromJson(dbBackupFile)
        }
    }

    /**
     * 从 JSON 文件恢复数据库内容
     */
    private suspend fun restoreDatabaseFromJson(jsonFile: File) {
        // The whole file is read and parsed before the transaction opens, so invalid JSON throws
        // before any table is cleared.
        val jsonContent = jsonFile.readText()
        val restoreData = JSONObject(jsonContent)
        val db = AppDatabase.getDatabase(context)

        // All five tables are cleared before any insert. The calls run in one transaction, so an
        // exception during a later insert rolls back the cleared tables before reaching
        // performRestore.
        db.withTransaction {
            db.trackDao().clear()
            db.fileCountDao().clear()
            db.travelLabelDao().clear()
            db.travelLogDao().clear()
            db.travelMediaDao().clear()

            // 恢复各个表的数据
            restoreTrack(restoreData, db)
            restoreFileCount(restoreData, db)
            restoreTravelLabel(restoreData, db)
            restoreTravelMedia(restoreData, db)
            restoreTravelLog(restoreData, db)
        }
    }

    /**
     * 恢复 Track 表数据
     */
    private suspend fun restoreTrack(restoreData: JSONObject, db: AppDatabase) {
        // A missing "tracks" array counts as empty, so the table stays empty after the clear
        // above.
        val trackArray = restoreData.optJSONArray("tracks") ?: JSONArray()
        val tracks = mutableListOf<TrackEntity>()
        for (i in 0 until trackArray.length()) {
            val trackObj = trackArray.getJSONObject(i)
            // A missing or empty "uuid" makes UUID.fromString throw IllegalArgumentException. That
            // fails the restore, and the transaction puts back the cleared tables. The same applies
            // to every UUID read below.
            val uuid = UUID.fromString(trackObj.optString("uuid"))
            // optString gives an empty string and optInt gives 0 when the key is missing.
            val trackName = trackObj.optString("trackName")
            val motionType = trackObj.optInt("motionType")

            val startTimeStr = trackObj.optString("startTime")
            // startTime is required. An empty or malformed string makes parse throw, which fails
            // the restore and rolls back the transaction.
            val startTime = LocalDateTime.parse(startTimeStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME)

            val endTimeStr = trackObj.optString("endTime")
            // An empty endTime becomes null. Any other value must be in ISO local date-time form,
            // date and time joined by T, or parse throws.
            val endTime = if (endTimeStr.isEmpty()) null else LocalDateTime.parse(
                trackObj.optString("endTime"),
                DateTimeFormatter.ISO_LOCAL_DATE_TIME
            )

            // A missing distance gives NaN from optDouble, and a missing motionDuration gives 0.
            val distance = trackObj.optDouble("distance")
            val motionDuration = trackObj.optLong("motionDuration")

            // Each optional number is first read as a string. A missing key gives an empty string
            // and so null, while a stored number such as 12.5 is read again with optDouble and
            // kept as 12.5. The same pattern repeats for every nullable field below.
            val maxSpeedStr = trackObj.optString("maxSpeed")
            val maxSpeed = if (maxSpeedStr.isEmpty()) null else trackObj.optDouble("maxSpeed")

            val minSpeedStr = trackObj.optString("minSpeed")
            val minSpeed = if (minSpeedStr.isEmpty()) null else trackObj.optDouble("minSpeed")

            val maxUpSlopeStr = trackObj.optString("maxUpSlope")
            val maxUpSlope = if (maxUpSlopeStr.isEmpty()) null else trackObj.optDouble("maxUpSlope")

            val maxDownSlopeStr = trackObj.optString("maxDownSlope")
            val maxDownSlope = if (maxDownSlopeStr.isEmpty()) null else trackObj.optDouble("maxDownSlope")

            val cumulativeClimbStr = trackObj.optString("cumulativeClimb")
            val cumulativeClimb = if (cumulativeClimbStr.isEmpty()) null else trackObj.optDouble("cumulativeClimb")

            val cumulativeDecreaseStr = trackObj.optString("cumulativeDecrease")
            val cumulativeDecrease = if (cumulativeDecreaseStr.isEmpty()) null else trackObj.optDouble("cumulativeDecrease")

            val maxAltitudeStr = trackObj.optString("maxAltitude")
            val maxAltitude = if (maxAltitudeStr.isEmpty()) null else trackObj.optDouble("maxAltitude")

            val minAltitudeStr = trackObj.optString("minAltitude")
            val minAltitude = if (minAltitudeStr.isEmpty()) null else trackObj.optDouble("minAltitude")

            // Missing flags read as false.
            val locked = trackObj.optBoolean("locked")
            val toped = trackObj.optBoolean("toped")
            val fileName = trackObj.optString("fileName")

            val maxSpeedLatStr = trackObj.optString("maxSpeedLat")
            val maxSpeedLat = if (maxSpeedLatStr.isEmpty()) null else trackObj.optDouble("maxSpeedLat")

            val maxSpeedLonStr = trackObj.optString("maxSpeedLon")
            val maxSpeedLon = if (maxSpeedLonStr.isEmpty()) null else trackObj.optDouble("maxSpeedLon")

            val minSpeedLatStr = trackObj.optString("minSpeedLat")
            val minSpeedLat = if (minSpeedLatStr.isEmpty()) null else trackObj.optDouble("minSpeedLat")

            val minSpeedLonStr = trackObj.optString("minSpeedLon")
            val minSpeedLon = if (minSpeedLonStr.isEmpty()) null else trackObj.optDouble("minSpeedLon")

            val maxUpSlopeLatStr = trackObj.optString("maxUpSlopeLat")
            val maxUpSlopeLat = if (maxUpSlopeLatStr.isEmpty()) null else trackObj.optDouble("maxUpSlopeLat")

            val maxUpSlopeLonStr = trackObj.optString("maxUpSlopeLon")
            val maxUpSlopeLon = if (maxUpSlopeLonStr.isEmpty()) null else trackObj.optDouble("maxUpSlopeLon")

            val maxDownSlopeLatStr = trackObj.optString("maxDownSlopeLat")
            val maxDownSlopeLat = if (maxDownSlopeLatStr.isEmpty()) null else trackObj.optDouble("maxDownSlopeLat")

            val maxDownSlopeLonStr = trackObj.optString("maxDownSlopeLon")
            val maxDownSlopeLon = if (maxDownSlopeLonStr.isEmpty()) null else trackObj.optDouble("maxDownSlopeLon")

            val maxAltitudeLatStr = trackObj.optString("maxAltitudeLat")
            val maxAltitudeLat = if (maxAltitudeLatStr.isEmpty()) null else trackObj.optDouble("maxAltitudeLat")

            val maxAltitudeLonStr = trackObj.optString("maxAltitudeLon")
            val maxAltitudeLon = if (maxAltitudeLonStr.isEmpty()) null else trackObj.optDouble("maxAltitudeLon")

            val minAltitudeLatStr = trackObj.optString("minAltitudeLat")
            val minAltitudeLat = if (minAltitudeLatStr.isEmpty()) null else trackObj.optDouble("minAltitudeLat")

            val minAltitudeLonStr = trackObj.optString("minAltitudeLon")
            val minAltitudeLon = if (minAltitudeLonStr.isEmpty()) null else trackObj.optDouble("minAltitudeLon")

            // recording is always set to false on restored tracks, whatever the backup held.
            tracks.add(
                TrackEntity(
                    uuid = uuid,
                    trackName = trackName,
                    motionType = motionType,
                    startTime = startTime,
                    endTime = endTime,
                    distance = distance,
                    motionDuration = motionDuration,
                    maxSpeed = maxSpeed,
                    minSpeed = minSpeed,
                    maxUpSlope = maxUpSlope,
                    maxDownSlope = maxDownSlope,
                    cumulativeClimb = cumulativeClimb,
                    cumulativeDecrease = cumulativeDecrease,
                    maxAltitude = maxAltitude,
                    minAltitude = minAltitude,
                    locked = locked,
                    toped = toped,
                    fileName = fileName,
                    maxSpeedLat = maxSpeedLat,
                    maxSpeedLon = maxSpeedLon,
                    minSpeedLat = minSpeedLat,
                    minSpeedLon = minSpeedLon,
                    maxUpSlopeLat = maxUpSlopeLat,
                    maxUpSlopeLon = maxUpSlopeLon,
                    maxDownSlopeLat = maxDownSlopeLat,
                    maxDownSlopeLon = maxDownSlopeLon,
                    maxAltitudeLat = maxAltitudeLat,
                    maxAltitudeLon = maxAltitudeLon,
                    minAltitudeLat = minAltitudeLat,
                    minAltitudeLon = minAltitudeLon,
                    recording = false
                )
            )
        }
        // One batch insert per table, running inside the transaction opened by
        // restoreDatabaseFromJson.
        db.trackDao().insertAll(tracks)
    }

    /**
     * 恢复 FileCount 表数据
     */
    private suspend fun restoreFileCount(restoreData: JSONObject, db: AppDatabase) {
        val fileCountArray = restoreData.optJSONArray("file_counts") ?: JSONArray()
        val fileCounts = mutableListOf<FileCountEntity>()
        for (i in 0 until fileCountArray.length()) {
            val countObj = fileCountArray.getJSONObject(i)
            // A missing useCount reads as 0.
            val uuid = UUID.fromString(countObj.optString("uuid"))
            val useCount = countObj.optInt("useCount")
            fileCounts.add(FileCountEntity(uuid = uuid, useCount = useCount))
        }
        db.fileCountDao().insertAll(fileCounts)
    }

    /**
     * 恢复 TravelLabel 表数据
     */
    private suspend fun restoreTravelLabel(restoreData: JSONObject, db: AppDatabase) {
        val travelLabelArray = restoreData.optJSONArray("travel_labels") ?: JSONArray()
        val travelLabels = mutableListOf<TravelLabelEntity>()
        for (i in 0 until travelLabelArray.length()) {
            val labelObj = travelLabelArray.getJSONObject(i)
            val uuid = UUID.fromString(labelObj.optString("uuid"))
            // Both the label's own uuid and its trackId must parse as UUIDs.
            val trackId = UUID.fromString(labelObj.optString("trackId"))
            val labelTime = labelObj.optLong("labelTime")
            // Missing lat, lng or expense values become NaN through optDouble, not null.
            val lat = labelObj.optDouble("lat")
            val lng = labelObj.optDouble("lng")
            val content = labelObj.optString("content")
            val pinType = labelObj.optInt("pinType")
            val expense = labelObj.optDouble("expense")
            travelLabels.add(
                TravelLabelEntity(
                    uuid = uuid,
                    trackId = trackId,
                    labelTime = labelTime,
                    lat = lat,
                    lng = lng,
                    content = content,
                    pinType = pinType,
                    expense = expense
                )
            )
        }
        db.travelLabelDao().insertAll(travelLabels)
    }

    /**
     * 恢复 TravelMedia 表数据
     */
    private suspend fun restoreTravelMedia(restoreData: JSONObject, db: AppDatabase) {
        val mediaArray = restoreData.optJSONArray("travel_media") ?: JSONArray()
        val travelMediaList = mutableListOf<TravelMediaEntity>()
        for (i in 0 until mediaArray.length()) {
            val mediaObj = mediaArray.getJSONObject(i)
            // An empty localUri becomes null. Any other string is parsed as a Uri without being
            // checked.
            val localUri = mediaObj.optString("localUri").run {
                if (length > 0)
                    Uri.parse(this)
                else null
            }
            // The id comes from the backup, so restored media rows keep their backed-up ids. A
            // missing id reads as 0.
            val id = mediaObj.optLong("id")
            val trackId = UUID.fromString(mediaObj.optString("trackId"))
            val lat = mediaObj.optDouble("lat")
            val lng = mediaObj.optDouble("lng")
            val publicFilePath = mediaObj.optString("publicFilePath")
            val content = mediaObj.optString("content")
            val pinType = mediaObj.optInt("pinType")
            travelMediaList.add(
                TravelMediaEntity(
                    id = id,
                    trackId = trackId,
                    lat = lat,
                    lng = lng,
                    publicFilePath = publicFilePath,
                    localUri = localUri,
                    content = content,
                    pinType = pinType
                )
            )
        }
        db.travelMediaDao().insertAll(travelMediaList)
    }

    /**
     * 恢复 TravelLog 表数据
     */
    private suspend fun restoreTravelLog(restoreData: JSONObject, db: AppDatabase) {
        val logArray = restoreData.optJSONArray("travel_logs") ?: JSONArray()
        val travelLogs = mutableListOf<TravelLogEntity>()
        for (i in 0 until logArray.length()) {
            val logObj = logArray.getJSONObject(i)
            // Log rows carry no uuid or id of their own here, only trackId, createTime and
            // logContent.
            val trackId = UUID.fromString(logObj.optString("trackId"))
            val createTime = logObj.optLong("createTime")
            val logContent = logObj.optString("logContent")
            travelLogs.add(
                TravelLogEntity(
                    trackId = trackId,
                    createTime = createTime,
                    logContent = logContent
                )
            )
        }
        db.travelLogDao().insertAll(travelLogs)
    }

    /**
     * 恢复应用数据文件
     */
    private fun restoreDataFile(
        dataDir: File,
        extractDir: File,
        onProgress: (Float, String) -> Unit
    ) {
        // 清空目标数据目录
        dataDir.deleteRecursively()
        // The directory is recreated empty so the copies below have somewhere to go.
        dataDir.mkdirs()

        // 复制恢复的文件
        val dataBackupDir = File(extractDir, "data")
        if (dataBackupDir.exists() && dataBackupDir.isDirectory) {
            val files = dataBackupDir.listFiles()
            // forEach runs only when listFiles returned at least one entry, so totalFiles is at
            // least 1 in the division. With 4 files, progress reads 0.55, 0.60, 0.65 and 0.70.
            val totalFiles = files?.size ?: 0
            var processedFiles = 0
            files?.forEach { file ->
                processedFiles++
                onProgress(
                    0.5f + 0.2f * processedFiles / totalFiles,
                    "正在恢复文件 ${processedFiles}/${totalFiles}..."
                )
                // Only the direct children of the data folder are listed, and each is copied under
                // the same name straight into dataDir.
                val destFile = File(dataDir, file.name)
                file.copyTo(destFile, overwrite = true)
            }
        }
    }

    /**
     * 恢复媒体文件
     */
    private fun restoreMediaFile(
        extractDir: File,
        onProgress: (Float, String) -> Unit
    ) {
        // 检查是否有媒体文件备份
        val mediaBackupDir = File(extractDir, "media")
        if (mediaBackupDir.exists() && mediaBackupDir.isDirectory) {
            // With no media folder in the backup this is skipped, and the existing media directory
            // is left as it was.
            val result = restoreMediaFiles(mediaBackupDir, onProgress)
            // A failed RestoreResult becomes an exception carrying its message, which
            // performRestore reports through onComplete.
            if (!result.success) throw Exception(result.message)
        }
    }

    /**
     * 恢复海报模板
     */
    private fun restorePosterTemplates(
        extractDir: File,
        onProgress: (Float, String) -> Unit
    ) {
        // 检查是否有海报模板文件夹
        val posterTemplatesBackupDir = File(extractDir, POSTER_TEMPLATES_DIR)
        // The template directory is cleared only when the backup has a template folder.
        if (posterTemplatesBackupDir.exists() && posterTemplatesBackupDir.isDirectory) {
            restorePosterFiles(
                backupDir = posterTemplatesBackupDir,
                targetDir = getPosterTemplatesDirectory(),
                onProgress = onProgress,
                fileTypeDescription = "海报模板"
            )
        }
        // This runs after any restored templates are in place, and also when the backup had none.
        // It sits outside restorePosterFiles' try, so an exception here reaches performRestore's
        // catch.
        copyPosterTemplateToDir(context)
    }

    /**
     * 恢复海报工程
     */
    private fun restorePosterProjects(
        extractDir: File,
        onProgress: (Float, String) -> Unit
    ) {
        // 检查是否有海报工程文件夹
        val posterProjectsBackupDir = File(extractDir, POSTER_PROJECTS_DIR)
        // With no project folder in the backup, the existing project directory is kept.
        if (posterProjectsBackupDir.exists() && posterProjectsBackupDir.isDirectory) {
            restorePosterFiles(
                backupDir = posterProjectsBackupDir,
                targetDir = getPosterProjectsDirectory(),
                onProgress = onProgress,
                fileTypeDescription = "海报工程"
            )
        }
    }

    /**
     * 通用的海报文件恢复方法
     */
    private fun restorePosterFiles(
        backupDir: File,
        targetDir: File,
        onProgress: (Float, String) -> Unit,
        fileTypeDescription: String
    ) {
        // The try covers both the wipe and the copy. A failure partway leaves targetDir holding
        // only the files copied so far, and nothing reports the failure.
        try {
            // 清空目标目录
            targetDir.deleteRecursively()
            targetDir.mkdirs()

            val filesToRestore = mutableListOf<File>()

            // 收集所有需要恢复的文件
            collectFilesRecursively(backupDir, backupDir, filesToRestore)

            // An empty list copies nothing, but targetDir has already been cleared.
            if (filesToRestore.isNotEmpty()) {
                val totalFiles = filesToRestore.size
                var processedFiles = 0

                // 恢复所有文件
                filesToRestore.forEach { sourceFile ->
                    processedFiles++

                    val relativePath = sourceFile.relativeTo(backupDir).path
                    // The relative path keeps the folder layout: backupDir/a/b.json goes to
                    // targetDir/a/b.json.
                    val targetFile = File(targetDir, relativePath)
                    targetFile.parentFile?.mkdirs()

                    // 复制文件
                    sourceFile.copyTo(targetFile, overwrite = true)

                    // Both the template and the project call map their progress onto 0.8 to 0.9.
                    // For example, 2 files report 0.85 and then 0.9.
                    onProgress(
                        0.8f + 0.1f * processedFiles / totalFiles,
                        "正在恢复${fileTypeDescription}文件 ${processedFiles}/${totalFiles}..."
                    )
                }
            }

        } catch (e: Exception) {
            // 如果恢复失败，不影响其他恢复流程
        }
    }

    /**
     * 媒体文件恢复逻辑
     * @param mediaBackupDir 从ZIP中提取出的媒体文件临时备份目录
     * @param onProgress 进度回调
     * @return 包含恢复结果的对象
     */
    private fun restoreMediaFiles(
        mediaBackupDir: File,
        onProgress: (Float, String) -> Unit
    ): RestoreResult {
        // Errors are caught and returned in RestoreResult instead of thrown. The caller turns a
        // failed result into a restore failure.
        try {
            // 1. 获取目标媒体文件夹路径
            val destMediaDir = getMediaDirectory()

            // 2. 清空目标目录：删除旧的媒体文件，以避免冲突
            destMediaDir.deleteRecursively()
            destMediaDir.mkdirs() // 确保目录存在

            // 3. 收集所有需要恢复的媒体文件
            val filesToRestore = mutableListOf<File>()
            // Only files with image or video extensions are collected, so anything else in the
            // media folder is dropped.
            collectMediaFilesRecursively(mediaBackupDir, mediaBackupDir, filesToRestore)

            // The destination was already cleared, so an empty backup folder leaves the media
            // directory empty while still reporting success.
            if (filesToRestore.isEmpty()) {
                return RestoreResult(true, "没有媒体文件需要恢复")
            }

            // 4. 恢复所有文件
            val totalFiles = filesToRestore.size
            var processedFiles = 0

            // Progress moves from 0.7 to 0.8. With 2 files it reads 0.75, then 0.8.
            filesToRestore.forEach { sourceFile ->
                processedFiles++

                // 计算相对路径
                val relativePath = sourceFile.relativeTo(mediaBackupDir).path
                val targetFile = File(destMediaDir, relativePath)

                // 确保目标目录存在
                targetFile.parentFile?.mkdirs()

                // 复制文件
                sourceFile.copyTo(targetFile, overwrite = true)

                // 回调进度
                onProgress(
                    0.7f + 0.1f * processedFiles / totalFiles,
                    "正在恢复媒体文件 ${processedFiles}/${totalFiles}..."
                )
            }

            return RestoreResult(true, "成功恢复 ${processedFiles} 个媒体文件")
        } catch (e: Exception) {
            // 捕获在文件操作过程中可能发生的任何异常
            return RestoreResult(false, "恢复媒体文件失败: ${e.message}")
        }
    }

    /**
     * 递归收集所有媒体文件
     */
    private fun collectMediaFilesRecursively(
        baseDir: File,
        currentDir: File,
        fileList: MutableList<File>
    ) {
        // listFiles returns null for a path that is not a readable directory, and then nothing is
        // added. Suffixes match case-insensitively, so IMG.JPG is collected while clip.webm is
        // skipped.
        currentDir.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                collectMediaFilesRecursively(baseDir, file, fileList)
            } else {
                // 只收集媒体文件（图片和视频）
                if (file.name.endsWith(".jpg", ignoreCase = true) ||
                    file.name.endsWith(".jpeg", ignoreCase = true) ||
                    file.name.endsWith(".png", ignoreCase = true) ||
                    file.name.endsWith(".gif", ignoreCase = true) ||
                    file.name.endsWith(".bmp", ignoreCase = true) ||
                    file.name.endsWith(".mp4", ignoreCase = true) ||
                    file.name.endsWith(".avi", ignoreCase = true) ||
                    file.name.endsWith(".mov", ignoreCase = true) ||
                    file.name.endsWith(".mkv", ignoreCase = true)
                ) {
                    fileList.add(file)
                }
            }
        }
    }

    /**
     * 递归收集所有文件
     */
    private fun collectFilesRecursively(
        baseDir: File,
        currentDir: File,
        fileList: MutableList<File>
    ) {
        // Takes the same image and video suffixes as the media collector, plus .json, .svg and
        // .itp, all matched case-insensitively.
        currentDir.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                collectFilesRecursively(baseDir, file, fileList)
            } else {
                // 只收集特定类型的文件
                if (file.name.endsWith(".jpg", ignoreCase = true) ||
                    file.name.endsWith(".jpeg", ignoreCase = true) ||
                    file.name.endsWith(".png", ignoreCase = true) ||
                    file.name.endsWith(".gif", ignoreCase = true) ||
                    file.name.endsWith(".bmp", ignoreCase = true) ||
                    file.name.endsWith(".mp4", ignoreCase = true) ||
                    file.name.endsWith(".avi", ignoreCase = true) ||
                    file.name.endsWith(".mov", ignoreCase = true) ||
                    file.name.endsWith(".mkv", ignoreCase = true) ||
                    file.name.endsWith(".json", ignoreCase = true) ||
                    file.name.endsWith(".svg", ignoreCase = true) ||
                    file.name.endsWith(".itp", ignoreCase = true)
                ) {
                    fileList.add(file)
                }
            }
        }
    }

    /**
     * 从 JSON 文件读取数据
     */
    private fun readJsonFromFile(file: File): JSONObject {
        // Throws JSONException when the text is not a JSON object.
        return JSONObject(file.readText())
    }

    /**
     * 获取媒体文件夹路径
     */
    private fun getMediaDirectory(): File {
        // This is the app-specific pictures folder on external storage, with travel_medias beneath
        // it.
        return File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "travel_medias")
    }

    /**
     * 获取海报模板目录
     */
    private fun getPosterTemplatesDirectory(): File {
        // The restored templates land here, under internal app storage.
        return File(context.filesDir, "poster/templates")
    }

    /**
     * 获取海报工程目录
     */
    private fun getPosterProjectsDirectory(): File {
        // The restored projects land here, beside the templates under poster.
        return File(context.filesDir, "poster/posters")
    }

    /**
     * Result of restoreMediaFiles: success tells the caller whether to throw, and message becomes
     * the exception text when it is false.
     */
    data class RestoreResult(val success: Boolean, val message: String)
}
