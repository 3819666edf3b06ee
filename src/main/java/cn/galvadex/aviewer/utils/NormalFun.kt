/*
 * Top-level helpers: they format numbers, distances and speeds into display text, map a motion
 * type code to drawable and string resource ids, and navigate with single-top launch. They also
 * unpack the poster template zip from assets into internal storage, send JSON commands to a
 * WebView, read the Compose screen size, and pull timestamps and EXIF fields from media files. The
 * functions share no state. sendCommandToWebView relies on safeEvaluateJavascript to reach the
 * main thread, and both media readers hand date text to DateTimeFormatDetector. Most failures are
 * caught and become null, a placeholder string, a log entry or a partial map.
 */
package cn.galvadex.aviewer.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Looper
import android.util.Log
import android.util.Size
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.exifinterface.media.ExifInterface
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.config.SysConfig
import com.google.gson.Gson
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.zip.ZipInputStream
import kotlin.math.roundToInt

//下面为四舍五入到1位小数
private const val ROUND_TO = 1

// ==================== 主要分析到零碎功能函数存放的地方 ====================
fun Double.roundToOneDecimal(): Double {
    // NaN is returned unchanged because BigDecimal.valueOf cannot represent it.
    if (isNaN()) return this
    // valueOf goes through the decimal text of the double rather than its binary value, so HALF_UP
    // works on the digits you see: 12.35 becomes 12.4 and 0.05 becomes 0.1.
    return BigDecimal.valueOf(this).setScale(ROUND_TO, RoundingMode.HALF_UP).toDouble()
}

/**
 * 获取应用版本名称
 */
fun getAppVersionName(context: Context): String {
    // Any lookup failure, and a null versionName, both fall back to "1.0.0".
    return try {
        val packageInfo: PackageInfo =
            context.packageManager.getPackageInfo(context.packageName, 0)
        packageInfo.versionName ?: "1.0.0"
    } catch (e: Exception) {
        "1.0.0"
    }
}

//时间解析帮助函数
fun parseTimeToSeconds(timeText: String?): Long? {
    if (timeText.isNullOrEmpty()) return null
    return try {
        val formatter = DateTimeFormatter.ISO_INSTANT
        // Text that ISO_INSTANT cannot parse throws and yields null, and epochSecond drops any
        // fraction of a second.
        val instant = formatter.parse(timeText) { Instant.from(it) }
        instant.epochSecond
    } catch (_: Exception) {
        null
    }
}

/**
 * DOWN truncates instead of rounding, so 1234.56 gives "1.2 (km)" and 999.99 gives "999.9 (m)";
 * exactly 1000 is not above the threshold and stays "1000.0 (m)", while null, zero and negatives
 * give "--".
 */
fun getDistance(distance: Double?): String {
    val df = DecimalFormat("#0.0")
    df.roundingMode = RoundingMode.DOWN
    return if (distance == null) {
        "--"
    } else {
        if (distance > 1000) {
            "${df.format(distance / 1000)} (km)"
        } else {
            if (distance > 0) {
                "${df.format(distance)} (m)"
            } else {
                "--"
            }
        }
    }
}

/**
 * Codes 1 to 10 are shared with getMotionIcoId and getMotionTypeName, so a new type must be added
 * to all three; any other code falls back to the same resource as code 5.
 */
fun getMotionImageId(motionType: Int): Int {
    return when (motionType) {
        1 -> R.drawable.train48
        2 -> R.drawable.plane48
        3 -> R.drawable.bus48
        4 -> R.drawable.ship48
        5 -> R.drawable.jeep48
        6 -> R.drawable.moto48
        7 -> R.drawable.bike48
        8 -> R.drawable.hiking48
        9 -> R.drawable.run48
        10 -> R.drawable.ski48
        else -> R.drawable.jeep48
    }
}

fun getMotionIcoId(motionType: Int): Int {
    return when (motionType) {
        1 -> R.drawable.train20
        2 -> R.drawable.plan20
        3 -> R.drawable.bus20
        4 -> R.drawable.ship20
        5 -> R.drawable.jeep20
        6 -> R.drawable.moto20
        7 -> R.drawable.bike20
        8 -> R.drawable.hiking20
        9 -> R.drawable.run20
        10 -> R.drawable.ski20
        else -> R.drawable.jeep20
    }
}

fun getMotionTypeName(motionType: Int): Int {
    return when (motionType) {
        1 -> R.string.motionTrain
        2 -> R.string.motionPlane
        3 -> R.string.motionBus
        4 -> R.string.motionShip
        5 -> R.string.motionJeep
        6 -> R.string.motionMoto
        7 -> R.string.motionBike
        8 -> R.string.motionHiking
        9 -> R.string.motionRun
        10 -> R.string.motionSki
        else -> R.string.motionJeep
    }
}

fun convertSpeedToKm(speedInMetersPerSecond: Double?): String {
    if (speedInMetersPerSecond == null) return "---"
    // 3.6 converts m/s to km/h and toInt truncates, so 2.7 m/s gives 9.72 and shows "9".
    val speedInKm = speedInMetersPerSecond * 3.6
    return speedInKm.toInt().toString()
}

//距离转为字符串表示
fun convertDistance(distance: Double?): String {
    if (distance == null) return "---"
    // Up to and including 5000 m the value is shown as whole metres (4999.6 gives "5000 m"); above
    // that it is kilometres to one decimal, so 5049 gives 5.049, then 5.0, shown as "5.0 km".
    if (distance <= 5000) {
        return "${distance.roundToInt()} m"
    } else {
        val km = (distance / 1000).roundToOneDecimal()
        return "$km km"
    }
}

fun navGo(
    goto: String = "",
    navController: NavController,
    restore: Boolean = true
) {
    // launchSingleTop stops a second copy of the destination being pushed when it is already on
    // top, and restore decides whether its saved state is brought back.
    navController.navigate(goto) {
        // 避免在同一目标上多次启动
        launchSingleTop = true
        restoreState = restore
    }
}

/**
 * 从assets复制模板到内部存储
 */
fun copyPosterTemplateToDir(context: Context) {
    val assetManager = context.assets
    // The unpack runs on every call, and FileOutputStream truncates existing files, so earlier
    // copies of the template are overwritten.
    val targetDir = File(context.filesDir, "poster/templates")

    try {
        // 创建目标目录
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }

        // 检查assets中是否有模板文件
        val inputStream = assetManager.open("files/poster/template.zip")
        val zipInput = ZipInputStream(inputStream)
        var entry = zipInput.nextEntry
        while (entry != null) {
            // Entry names are joined directly under targetDir, keeping the folder layout of the
            // zip.
            val outputFile = File(targetDir, entry.name)

            // Directory entries may be absent from a zip, which is why the parent of each file is
            // also created below.
            if (entry.isDirectory) {
                outputFile.mkdirs()
            } else {
                // 确保父目录存在
                outputFile.parentFile?.mkdirs()

                FileOutputStream(outputFile).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var len: Int
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // each loop copies exactly one file.
                    while (zipInput.read(buffer).also { len = it } != -1) {
                        outputStream.write(buffer, 0, len)
                    }
                }
            }
            // closeEntry skips any unread bytes so nextEntry starts at the next header; nextEntry
            // returns null when the archive is done.
            zipInput.closeEntry()
            entry = zipInput.nextEntry
        }
        zipInput.close()
        inputStream.close()

    } catch (e: FileNotFoundException) {
        Log.e(SysConfig.TAG, "模板文件未找到: files/poster/template.zip", e)
    } catch (e: IOException) {
        Log.e(SysConfig.TAG, "解压模板文件失败", e)
    } catch (e: Exception) {
        Log.e(SysConfig.TAG, "处理模板文件时发生未知错误", e)
    }
}

/**
 * 用AppWebCommand模式向WebView发送一个通用命令,这个一般适用于发送数据不大的情景,如果是大量
 * 数据往WebView传送建议可以写独立的函数处理(比如先把数据临时保存到一个本地文件,WebView页面通过
 * android_asset那个路径访问这个资源文件(纯read)),这个比较适合少量数据传输,如果要支持传大量复杂数据
 * 建议可以在AppWebCommand增加一个case分支,比如跟data字段一样的设计，专门扩充一个dataEx字段来放
 * 附加的其他参数数据之类的
 *
 * ///////////////// AppWebCommand模板(Json) ///////////////////
 * enum trip itinerary waypoint photo post poster config(增加新的时就在这里追加)
 * {
 *     'case':enum,
 *     'data':json
 * }
 * ///////////////// AppWebCommand模板 ///////////////////
 *
 * @param case WebView接收的指令(通常是enum)
 * @param data 一般是列表(根据不同command而变,可以放字符串,整数,浮点数,布尔,对象等)
 */
fun sendCommandToWebView(webView: WebView?, case: String, data: Any) {
    // A null webView makes the call do nothing.
    webView?.let {
        // Gson turns the map into a JSON object literal that is pasted in as the call argument, so
        // the page gets an object: case "trip" with listOf(1, 2) becomes
        // appWebCommunicate({"case":"trip","data":[1,2]}).
        val jsonData = mapOf("case" to case, "data" to data)
        val js = "appWebCommunicate(${Gson().toJson(jsonData)})"
        it.safeEvaluateJavascript(js, null)
    }
}

/**
 * 安全的 Java 向 WebView 发送 JavaScript 脚本之间的通信扩展函数
 * 确保在主线程执行
 */
fun WebView.safeEvaluateJavascript(script: String, callback: ((String?) -> Unit)? = null) {
    // evaluateJavascript must run on the UI thread. Off it, post queues the call on the view's
    // message queue, so the script runs later and not in call order with the caller's code.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        // The Kotlin lambda is wrapped as a ValueCallback; a null callback passes null and the
        // script result is ignored.
        this.evaluateJavascript(script, callback?.let { cb -> ValueCallback<String> { cb(it) } })
    } else {
        this.post {
            this.evaluateJavascript(script, callback?.let { cb -> ValueCallback<String> { cb(it) } })
        }
    }
}

//获取当前APP的屏幕大小(dp),宽 * 高
@Composable
fun getScreenSize(): Size {
    // Reading LocalConfiguration makes the caller recompose when the configuration changes, such
    // as on rotation, so the size stays current.
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp.dp
    val screenHeightDp = configuration.screenHeightDp.dp
    // Width comes first and height second, both in dp truncated to whole numbers.
    return Size(screenWidthDp.value.toInt(), screenHeightDp.value.toInt())
}

/**
 * 获取视频EXIF数据及文件时间
 */
fun getVideoMetadataTimestamp(filePath: String): Long? {
    // The result is in milliseconds: first the container date, then the file's last-modified time,
    // else null.
    var timestamp: Long? = null
    var retriever: MediaMetadataRetriever? = null

    try {
        retriever = MediaMetadataRetriever()
        retriever.setDataSource(filePath)

        // 1. 首先尝试从元数据中提取时间
        val metadataDate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)
        // If the detector cannot parse the date it returns null, and the file time below is used
        // instead.
        if (metadataDate != null) {
            // 解析时间字符串为时间戳（毫秒）
            // 格式可能是：yyyyMMddTHHmmss.SSSZ 或类似格式
            timestamp =
                DateTimeFormatDetector.parseDateTimeToTimestampMillis(metadataDate)
        }

        // 2. 如果元数据中没有时间，则使用文件最后修改时间
        if (timestamp == null) {
            val file = File(filePath)
            // Without this check, a missing path could still reach lastModified, which returns 0
            // for a missing file, and 0 would be stored as a timestamp.
            if (file.exists()) {
                // 获取文件最后修改时间
                timestamp = file.lastModified()
            }
        }

    } catch (e: Exception) {
        Log.e(SysConfig.TAG, "获取视频元数据失败: $filePath", e)
    } finally {
        // release runs in finally so native resources are freed even after a failure; retriever is
        // still null only if the constructor itself threw.
        retriever?.release()
    }

    return timestamp
}

/**
 * 读取图片 EXIF 数据
 */
fun getImageExifData(imagePath: String): Map<String, Any?> {
    // On failure the map keeps the fields read before the exception, plus an "exifError" message.
    val exifData = mutableMapOf<String, Any?>()

    try {
        val exif = ExifInterface(imagePath)
        //获取厂商与设备
        val make = exif.getAttribute(ExifInterface.TAG_MAKE)
        exifData["make"] = make
        val model = exif.getAttribute(ExifInterface.TAG_MODEL)
        exifData["model"] = model
        //获取日期时间
        val dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME)
        // A missing tag is null, and toString turns it into the text "null" before it reaches the
        // parser; whatever the parser returns is stored.
        val timestamp =
            DateTimeFormatDetector.parseDateTimeToTimestampMillis(dateTime.toString())
        exifData["timestamp"] = timestamp
        //曝光时间,如“1/33”,单位为秒
        val exposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME)
        exifData["exposureTime"] = exposureTime
        //光圈,如:4.8
        val fNumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER)
        exifData["fNumber"] = fNumber
        //ISO,如:400
        val iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED)
        exifData["iso"] = iso
        //焦距（存储为字符串类型的有理数（分数形式），例如：6/1 表示6毫米，4400/1000 表示4.4毫米,针对计算镜头类信息有用）
        val focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)
        exifData["focalLength"] = focalLength
        //方向(注意，这个只能标识APP处理方向)
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED
        )
        // Only orientation is stored as an Int, and ORIENTATION_UNDEFINED (0) means the tag was
        // absent; the other fields stay raw strings or null.
        exifData["orientation"] = orientation
    } catch (e: Exception) {
        Log.e(SysConfig.TAG, "读取 EXIF 数据失败", e)
        exifData["exifError"] = "读取 EXIF 数据失败: ${e.message}"
    }

    return exifData
}

fun getAutoStartSettingDescription(): String {
    // Branches match substrings of the lowercased manufacturer name and the first match wins; an
    // unmatched name gets the generic steps.
    val manufacturer = Build.MANUFACTURER.lowercase()
    return when {
        manufacturer.contains("huawei") || manufacturer.contains("honor") ->
            "记录行程数据时，为防止应用被系统强行关闭，建议进行以下设置：\n" +
                    "1. 在“设置-应用和服务-应用启动管理”中，找到本应用，关闭“自动管理”，" +
                    "同时打开“允许自启动”和“允许后台活动”选项；\n" +
                    "2. 或者在“设置-电池-应用耗电详情”中，选择本应用，“启动管理”中关闭“自动管理”，" +
                    "打开“允许自启动”和“允许后台活动”选项；\n" +
                    "3. 在多任务界面（最近任务）中，将本应用向下拉锁定（出现锁图标）。"

        manufacturer.contains("xiaomi") || manufacturer.contains("redmi") ->
            "记录行程数据时，为防止应用被系统强行关闭，建议进行以下设置：\n" +
                    "1. 在“系统设置-应用设置-授权管理-自启动管理”中，找到本应用并开启自启动；\n" +
                    "2. 在“系统设置-应用设置-应用管理-本应用-省电策略”中，选择“无限制”；\n" +
                    "3. 在多任务界面（最近任务）中，将本应用下拉锁定（部分机型需点击应用右上角的锁图标）。"

        manufacturer.contains("oppo") ->
            "记录行程数据时，为防止应用被系统强行关闭，建议进行以下设置：\n" +
                    "1. 在“设置-权限与隐私-自启动管理”中，找到本应用并开启自启动；\n" +
                    "2. 在“设置-电池-应用耗电管理”中，找到本应用，选择“无限制”；\n" +
                    "3. 在多任务界面（最近任务）中，将本应用向下拉锁定，或点击应用右上角菜单选择“锁定”。"

        manufacturer.contains("vivo") ->
            "记录行程数据时，为防止应用被系统强行关闭，建议进行以下设置：\n" +
                    "1. 在“设置-权限与隐私-自启动”中，找到本应用并开启自启动；\n" +
                    "2. 在“设置-电池-后台耗电管理”中，找到本应用，选择“允许后台高耗电”；\n" +
                    "3. 在多任务界面（最近任务）中，将本应用向下拉锁定，或点击应用右上角的锁图标。"

        manufacturer.contains("samsung") ->
            "记录行程数据时，为防止应用被系统强行关闭，建议进行以下设置：\n" +
                    "1. 在“设置-电池和设备维护-电池-后台使用限制”中，找到本应用，选择“未限制”；\n" +
                    "2. 在“设置-应用程序-本应用-电池”中，选择“不受限制”；\n" +
                    "3. 在多任务界面（最近任务）中，点击本应用图标，选择“锁定此应用”。"

        else ->
            "记录行程数据时，为防止应用被系统强行关闭，建议进行以下设置：\n" +
                    "1. 在“系统设置-应用管理-本应用”中，找到并开启“自启动”（如果存在此选项）；\n" +
                    "2. 在“系统设置-电池-耗电管理”或“省电策略”中，将本应用设置为“无限制”或“不优化”；\n" +
                    "3. 在多任务界面（最近任务）中，将本应用锁定，防止被清理。"
    }
}

// 加0.5后截断取整
fun Float.roundToInt(): Int {
    // Adding 0.5 and truncating toward zero rounds halves up for non-negative values: 2.5f gives 3
    // and 2.49f gives 2.
    return (this + 0.5f).toInt()
}
