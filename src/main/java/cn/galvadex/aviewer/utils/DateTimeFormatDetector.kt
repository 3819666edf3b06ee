/*
 * Recognizes date-time text in many layouts, converts between epoch timestamps and local
 * date-times, and turns hours, durations and dates into display text. detectFormat tries the
 * ordered regex table and confirms each hit with a real parse. If nothing is confirmed, it falls
 * back to a guess from separators and character features. parseWithDetection parses with the
 * chosen pattern or tries every table entry in turn, and parseDateTimeToTimestampMillis turns the
 * result into epoch milliseconds. A composable at the end exposes the current local time,
 * refreshed about once a second.
 */
package cn.galvadex.aviewer.utils

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField
import java.util.Locale

object DateTimeFormatDetector {

    /**
     * Order decides ties, since detection returns the first entry that matches and parses. The
     * dd/MM and MM/dd entries share one regex, so "03/04/2024 10:00:00" is read as 3 April, while
     * "04/13/2024 10:00:00" fails dd/MM (month 13) and falls through to MM/dd.
     */
    private val commonPatterns = listOf(

        // 常用的日期时间
        "yyyy-MM-dd HH:mm:ss" to Regex("""^\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}$"""),
        "yyyy-MM-dd HH:mm:ss.SSS" to Regex("""^\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}\.\d{3}$"""),
        "yyyy-MM-dd" to Regex("""^\d{4}-\d{2}-\d{2}$"""),
        "HH:mm:ss" to Regex("""^\d{2}:\d{2}:\d{2}$"""),
        "yyyy/MM/dd HH:mm:ss" to Regex("""^\d{4}/\d{2}/\d{2} \d{2}:\d{2}:\d{2}$"""),
        "yyyy.MM.dd HH:mm:ss" to Regex("""^\d{4}\.\d{2}\.\d{2} \d{2}:\d{2}:\d{2}$"""),
        "yyyy年MM月dd日 HH:mm:ss" to Regex("""^\d{4}年\d{2}月\d{2}日 \d{2}:\d{2}:\d{2}$"""),

        "yyyy:MM:dd HH:mm:ss" to Regex("""^\d{4}:\d{2}:\d{2} \d{2}:\d{2}:\d{2}$"""),
        "yyyy:MM:dd" to Regex("""^\d{4}:\d{2}:\d{2}$"""),

        // 另外一些较少见的日期时间
        "dd/MM/yyyy HH:mm:ss" to Regex("""^\d{2}/\d{2}/\d{4} \d{2}:\d{2}:\d{2}$"""),
        "MM/dd/yyyy HH:mm:ss" to Regex("""^\d{2}/\d{2}/\d{4} \d{2}:\d{2}:\d{2}$"""),

        // 特殊的格式，有规律
        "yyyy-MM-dd'T'HH:mm:ss" to Regex("""^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}$"""),
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" to Regex("""^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}\.\d{3}Z$"""),
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" to Regex("""^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}\.\d{3}[+-]\d{2}:\d{2}$"""),
        // MediaMetadataRetriever's METADATA_KEY_DATE, e.g. 20231114T142000.000Z
        "yyyyMMdd'T'HHmmss.SSS'Z'" to Regex("""^\d{8}T\d{6}\.\d{3}Z$"""),
        "yyyyMMddHHmmss" to Regex("""^\d{14}$"""),
        "yyyyMMdd" to Regex("""^\d{8}$"""),
        "HHmmss" to Regex("""^\d{6}$"""),

        // 中文格式
        "yyyy年MM月dd日 HH时mm分ss秒" to Regex(
            """^\d{4}年\d{2}月\d{2}日 \d{2}时\d{2}分\d{2}秒$"""
        ),

        // 带时区的格式
        "EEE MMM dd HH:mm:ss zzz yyyy" to Regex(
            """^[A-Za-z]{3} [A-Za-z]{3} \d{2} \d{2}:\d{2}:\d{2} [A-Za-z]{3,4} \d{4}$"""
        ),
    )


    /**
     * 将小时数转换为时间段描述
     * @return "深夜" -> 00:00-03:00
     *         "凌晨" -> 03:00-05:00
     *         "早晨" -> 05:00-08:00
     *         "上午" -> 08:00-12:00
     *         "中午" -> 12:00-14:00
     *         "下午" -> 14:00-18:00
     *         "傍晚" -> 18:00-20:00
     *         "夜间" -> 其他
     */
    fun getTimePeriodForHour(hour: Int): String {

        // Hours 20 to 23, and any value outside 0 to 23 such as -1 or 24, all give "夜间".
        return when (hour) {
            in 0..2 -> "深夜"
            in 3..4 -> "凌晨"
            in 5..7 -> "早晨"
            in 8..11 -> "上午"
            in 12..13 -> "中午"
            in 14..17 -> "下午"
            in 18..19 -> "傍晚"
            else -> "夜间"
        }
    }

    /**
     * 将 ISO 8601 时间字符串转换为本地时间
     * @param isoTime ISO 8601 格式的时间，为 null 时返回 null
     */
    fun convertIsoTimeToLocalTime(isoTime: String?): LocalDateTime? {
        // Only null becomes a null result; Instant.parse throws on text it cannot read. The
        // instant is shown in the device's default zone, so one input gives different wall times
        // on devices in different zones.
        if (isoTime != null) {
            val instant = Instant.parse(isoTime)
            val localDateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault())
            return localDateTime
        }
        return null
    }

    /**
     * 接收并返回为 yyyy.MM.dd HH:mm 格式
     */
    fun formatLocalDateTime(dateTime: LocalDateTime?): String? {
        // Seconds are dropped, not rounded, so 10:20:59 shows as 10:20.
        val formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm")
        return dateTime?.format(formatter)
    }


    /**
     * 将以`:`分隔的日期时间字符串转换为时间戳
     * @param dateTimeStr 输入的日期时间字符串，优先按yyyy:MM:dd HH:mm:ss格式解析
     * @return 转换后的时间戳（毫秒），或null（解析失败）
     */
    fun parseDateTimeToTimestampMillis(dateTimeStr: String): Long? {

        // The strict colon-date pattern is tried first; any other text, such as
        // "20231114T142000.000Z", throws here and goes to detection.
        return try {
            val formatter = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss")
            val localDateTime = LocalDateTime.parse(dateTimeStr, formatter)
            localDateTime.atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        } catch (e: Exception) {
            //使用智能检测
            parseWithDetection(dateTimeStr)?.let { (format, localDateTime) ->
                // A time ending in Z is UTC, an offset or zone name in the text is kept, and the
                // others are the device's local time.
                if (format.contains('X') || format.contains('z')) {
                    // The LocalDateTime from detection drops the offset or zone written in the
                    // text, so the string is parsed again as a zoned value to get the real
                    // instant.
                    ZonedDateTime.parse(dateTimeStr, DateTimeFormatter.ofPattern(format, Locale.ENGLISH)).toInstant().toEpochMilli()
                } else {
                    // For "20231114T142000.000Z" the pattern ends in 'Z', so 2023-11-14 14:20:00
                    // is taken as UTC. A plain "2024-03-07 18:15:53" uses the device zone.
                    localDateTime.atZone(if (format.endsWith("'Z'")) ZoneOffset.UTC else ZoneId.systemDefault()).toInstant().toEpochMilli()
                }
            }
        }
    }

    /**
     * 显示格式为 2小时3分4秒、4分5秒、7秒；为空或负数时返回 00:00:00
     */
    fun formatDuration(motionDuration: Long?): String {
        // Input is in seconds: 3725 gives hour 1, minute 2, second 5, so "1小时2分5秒"; 125 gives
        // "2分5秒". Once hours show, zero minutes still print, as in "1小时0分5秒".
        if (!(motionDuration == null || motionDuration < 0)) {
            val hour = motionDuration / 3600
            val minute = motionDuration % 3600 / 60
            val second = motionDuration % 60
            // 根据时间长度决定返回格式
            return if (hour > 0) {
                "$hour" + "小时" + "$minute" + "分" + "$second" + "秒"
            } else if (minute > 0) {
                "$minute" + "分" + "$second" + "秒"

            } else {
                "$second" + "秒"
            }
        }
        return "00:00:00"
    }

    /**
     * 返回 时:分:秒 格式的时长，小时为总小时数
     */
    fun formatDurationBetween(start: LocalDateTime, end: LocalDateTime?): String {
        if (end == null) {
            return "---"
        }
        // toHours counts whole hours and may pass 23, while minutes and seconds are remainders.
        // From 10:00:00 to 11:30:05 the next day gives "25:30:05"; an end before the start gives
        // negative fields.
        val duration = Duration.between(start, end)
        return String.format(
            "%02d:%02d:%02d",
            duration.toHours(),
            duration.toMinutesPart(),
            duration.toSecondsPart()
        )
    }

    /**
     * 将时间戳转换为日期时间
     * @param timestamp 时间戳
     * @param isSeconds 时间戳是否为秒级，默认为毫秒级
     * @return 格式化后的时间字符串
     */
    fun parseTimestampToDateTimeFormat(
        timestamp: Long,
        format: String = "yyyy.MM.dd HH:mm:ss",
        isSeconds: Boolean = false
    ): String {
        val dateTime = parseTimestampToDateTime(timestamp, isSeconds)
        return dateTime.format(DateTimeFormatter.ofPattern(format))
    }

    /**
     * 将时间戳转换为LocalDateTime对象
     * @param timestamp 时间戳
     * @param isSeconds 时间戳是否为秒级，默认为毫秒级
     * @return LocalDateTime对象
     */
    public fun parseTimestampToDateTime(timestamp: Long, isSeconds: Boolean = false): LocalDateTime {
        // With isSeconds, 1700000000 becomes 1700000000000 ms before being read in the device's
        // default zone.
        val millis = if (isSeconds) timestamp * 1000 else timestamp
        val instant = Instant.ofEpochMilli(millis)
        return LocalDateTime.ofInstant(instant, ZoneId.systemDefault())
    }

    /**
     * 将时间字符串解析为LocalDateTime对象
     * @param dateTimeString 时间字符串，如"2024-03-07T18:15:53.635"
     * @return 解析后的LocalDateTime对象，解析失败则返回null
     */
    fun parseTimeStringToLocalDateTime(dateTimeString: String): LocalDateTime? {
        // 定义日期时间格式，包含毫秒部分
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")

        // Exactly three fraction digits are required, so "2024-03-07T18:15:53" fails, is logged
        // and gives null.
        return try {
            // 尝试解析时间字符串（包含毫秒）
            LocalDateTime.parse(dateTimeString, formatter)
        } catch (e: Exception) {
            Log.e("parseTimeStringToLocalDateTime", "Failed to parse time: ${e.message}", e)
            null
        }
    }

    /**
     * 根据模式从输入的时间字符串中智能检测格式
     */
    fun detectFormat(dateTimeString: String): String? {
        // 首先尝试常见的模式匹配
        for ((format, pattern) in commonPatterns) {
            // A regex hit must also build a LocalDateTime, so entries lacking either a date or a
            // time part are never returned from this loop.
            if (dateTimeString.matches(pattern)) {
                // 验证格式是否能正确解析
                if (canParseWithPattern(dateTimeString, format)) {
                    return format
                }
            }
        }

        // This guess is not parse-checked here; its callers parse before using it.
        return detectFormatHeuristic(dateTimeString)
    }

    /**
     * 启发式格式检测
     */
    private fun detectFormatHeuristic(dateTimeString: String): String? {
        // The first check that applies wins. The '-' test also matches a date's dashes, so
        // "2024-03-07T18:15:53" gets the XXX pattern, and the plain ISO branch is reached only
        // when the text has no '+' or '-'.
        val features = extractFeatures(dateTimeString)

        // 基于特征的格式判断
        if (dateTimeString.contains('T') && dateTimeString.contains('Z')) {
            return "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        }

        // 检查是否包含时区信息
        if (dateTimeString.contains('T') && (dateTimeString.contains('+') || dateTimeString.contains('-'))) {
            return "yyyy-MM-dd'T'HH:mm:ssXXX"
        }

        // 检查是否是ISO格式
        if (dateTimeString.contains('T')) {
            return "yyyy-MM-dd'T'HH:mm:ss"
        }

        // 中文格式
        if (features.containsChinese) {
            if (features.hasHourMinuteSecond && features.hasYearMonthDay) {
                return "yyyy年MM月dd日 HH时mm分ss秒"
            } else if (features.hasYearMonthDay) {
                return "yyyy年MM月dd日"
            }
            return null
        }

        // 常见的日期格式，只看第一个空格之前的部分
        val datePart = dateTimeString.substringBefore(' ').takeIf { it != dateTimeString }
            ?: dateTimeString

        // Only text before the first space is judged. A time with separators found anywhere
        // appends " HH:mm:ss" to a base lacking it, so "3/7/2024 10:20:30" becomes "MM/dd/yyyy
        // HH:mm:ss".
        return when {
            datePart.count { it == ':' } == 2 && datePart.contains(' ') -> "yyyy:MM:dd HH:mm:ss"

            datePart.contains('-') -> if (features.hasHourMinuteSecond) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd"
            // Only a first slash field above 12 counts as a year: "2024/03/07" gives yyyy/MM/dd,
            // while "03/07/2024" gives MM/dd/yyyy, never dd/MM.
            datePart.contains('/') -> if (datePart.split('/')
                    .let {
                        it.size == 3 && it[0].toIntOrNull()?.let { n -> n > 12 } == true
                    }) {
                "yyyy/MM/dd"
            } else {
                "MM/dd/yyyy"
            }

            datePart.contains('.') -> "yyyy.MM.dd HH:mm:ss"
            // All-digit text is told apart by length alone: 8, 14 or 6 digits, else null.
            datePart.all { it.isDigit() } -> {
                when (datePart.length) {
                    8 -> "yyyyMMdd"
                    14 -> "yyyyMMddHHmmss"
                    6 -> "HHmmss"
                    else -> null
                }
            }

            else -> null
        }?.let { baseFormat ->
            if (features.hasHourMinuteSecond && !baseFormat.contains("HH:mm:ss")) {
                "$baseFormat HH:mm:ss"
            } else baseFormat
        }
    }

    /**
     * 提取时间日期特征
     */
    private fun extractFeatures(dateTimeString: String): DateTimeFeatures {
        // The date test wants four digits, then two, then two, with anything between. The time
        // test accepts ':' or the Chinese marks as separators, and "2024年" counts as Chinese
        // through the ideograph range.
        val yearMonthDayPattern = """\d{4}.*\d{2}.*\d{2}""".toRegex()
        val hourMinuteSecondPattern = """\d{2}[:时]\d{2}[:分]\d{2}""".toRegex()
        val chinesePattern = """[\u4e00-\u9fff]""".toRegex()

        return DateTimeFeatures(
            hasYearMonthDay = yearMonthDayPattern.containsMatchIn(dateTimeString),
            hasHourMinuteSecond = hourMinuteSecondPattern.containsMatchIn(dateTimeString),
            containsChinese = chinesePattern.containsMatchIn(dateTimeString),
            length = dateTimeString.length,
            hasSpace = dateTimeString.contains(' '),
            hasColon = dateTimeString.contains(':'),
            hasDash = dateTimeString.contains('-'),
            hasSlash = dateTimeString.contains('/'),
            hasDot = dateTimeString.contains('.')
        )
    }

    /**
     * 验证格式是否能正确解析字符串
     */
    private fun canParseWithPattern(dateTimeString: String, pattern: String): Boolean {
        return try {
            // The English locale lets names like "Tue" and "Nov" parse on any device language.
            val formatter = DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)
            LocalDateTime.parse(dateTimeString, formatter)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 智能检测格式并直接返回解析结果
     */
    fun parseWithDetection(dateTimeString: String): Pair<String, LocalDateTime>? {
        // 首先尝试智能检测
        detectFormat(dateTimeString)?.let { format ->
            try {
                // If the detected pattern yields nothing, every table entry is tried in order,
                // even ones whose regex does not match. The first that parses is returned with its
                // pattern.
                parseWithFormat(dateTimeString, format)?.let { return format to it }
            } catch (e: Exception) {
                // 检测结果不可用，继续尝试其他方法
            }
        }

        // 如果智能检测失败，尝试各种格式
        for ((format, _) in commonPatterns) {
            try {
                parseWithFormat(dateTimeString, format)?.let { return format to it }
            } catch (e: Exception) {
                continue
            }
        }

        return null
    }

    /**
     * 使用指定格式解析日期时间字符串
     */
    private fun parseWithFormat(dateTimeString: String, pattern: String): LocalDateTime? {
        return try {
            // Unlike canParseWithPattern, this defaults the hour to 0, so "2024-03-07" parses to
            // midnight; any failure, including a bad pattern, gives null.
            val formatter = DateTimeFormatterBuilder()
                .appendPattern(pattern)
                .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
                .toFormatter(Locale.ENGLISH)
            LocalDateTime.parse(dateTimeString, formatter)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取可能的格式列表
     */
    fun getPossibleFormats(dateTimeString: String): List<String> {
        val possibleFormats = mutableListOf<String>()

        // 基于模式匹配收集可能的格式
        for ((format, pattern) in commonPatterns) {
            // Every entry that matches and parses is kept, so "03/04/2024 10:00:00" yields both
            // dd/MM and MM/dd. The heuristic guess is used only if this finds nothing, and then
            // only if it parses.
            if (dateTimeString.matches(pattern) && canParseWithPattern(dateTimeString, format)) {
                possibleFormats.add(format)
            }
        }

        // 模式匹配没有结果时，添加启发式检测的结果
        if (possibleFormats.isEmpty()) {
            detectFormatHeuristic(dateTimeString)?.let { heuristicFormat ->
                if (canParseWithPattern(dateTimeString, heuristicFormat)) {
                    possibleFormats.add(heuristicFormat)
                }
            }
        }

        return possibleFormats
    }

    /**
     * 存储时间日期特征的数据类
     */
    data class DateTimeFeatures(
        val hasYearMonthDay: Boolean,
        val hasHourMinuteSecond: Boolean,
        val containsChinese: Boolean,
        val length: Int,
        val hasSpace: Boolean,
        val hasColon: Boolean,
        val hasDash: Boolean,
        val hasSlash: Boolean,
        val hasDot: Boolean
    )
}

/**
 * 获取全局时间状态
 *
 * 此函数返回一个可观察的 LocalDateTime 状态，该状态每秒自动更新一次。
 *
 * 使用 LaunchedEffect 在后台协程中定期更新时间状态，
 * 确保时间显示保持最新且不会阻塞主线程
 */
@Composable
fun rememberGlobalTimeState(): LocalDateTime {
    // Each call site keeps its own state across recompositions and runs its own loop.
    val globalTimeState =
        remember { mutableStateOf(LocalDateTime.now()) }
    // The Unit key starts the loop once on entering composition and cancels it on leaving. Ticks
    // are counted from the start, not from second boundaries, and reading value below makes the
    // caller recompose on each tick.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000L)
            globalTimeState.value = LocalDateTime.now()
        }
    }
    return globalTimeState.value
}
