/*
 * Imports a GPX file as a TrackEntity plus a per-track point file. parse reads the XML and builds
 * the entity from the first trk's extensions and from the first and last trkpt times. It then
 * streams every trackpoint through a SegmentWindow. Each time the window's distance reaches a
 * motion-type threshold, the window's statistics are merged into a TrackData, the buffered points
 * are appended as comma-separated lines to "<trackId>.itp", and the window is re-seeded with the
 * last point. A final flush handles leftover points, and the merged extremes are copied onto the
 * entity.
 */
package cn.galvadex.aviewer.utils.location

import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.parseTimeToSeconds
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

object GpxParser: TrackFileParser {

    override fun parse(file: File, motionType: Int, motionName: String): TrackEntity {

        val timeWindow = SegmentWindow(0.6f)
        val currentLocates: MutableList<CurrentLocate> = mutableListOf()
        val importTrackData = TrackData()
        val trackId = UUID.randomUUID()
        // The threshold is chosen per motion type. For example, type 2 gives 2000.0 and an
        // unlisted type such as 7 gives 50.0. It is compared with the window's totalDistance,
        // which is in the unit of the distances LocationUtils.calculateDistance returns.
        val resultDistance = when (motionType) {
            1, 3, 5, 6 -> {500.0}
            2, 4, 10 -> {2000.0}
            9 -> {100.0}
            else -> {50.0}
        }

        val document = parseXml(file)
        // parseTrackEntity must run first, because parsePositionData reads the entity's
        // file-provided distance, climb and descent to decide whether they override the computed
        // totals.
        val trackEntity =  parseTrackEntity(document, motionType, motionName, trackId)
        parsePositionData(document, trackEntity, timeWindow, currentLocates, importTrackData, trackId, resultDistance)

        // copy replaces the 0.0 and null placeholders set in parseTrackEntity. distance becomes
        // the file's totalDistance when present, otherwise the summed point-to-point distance.
        return trackEntity.copy(
            distance = importTrackData.totalDistance,
            maxSpeed = importTrackData.maxSpeed.value,
            minSpeed = importTrackData.minSpeed.value,
            maxUpSlope = importTrackData.maxUpSlope.value,
            maxDownSlope = importTrackData.maxDownSlope.value,
            cumulativeClimb = importTrackData.totalClimb,
            cumulativeDecrease = importTrackData.totalDecrease,
            maxAltitude = importTrackData.maxAltitude.value,
            minAltitude = importTrackData.minAltitude.value,
            maxSpeedLat = importTrackData.maxSpeed.latitude,
            maxSpeedLon = importTrackData.maxSpeed.longitude,
            minSpeedLat = importTrackData.minSpeed.latitude,
            minSpeedLon = importTrackData.minSpeed.longitude,
            maxUpSlopeLat = importTrackData.maxUpSlope.latitude,
            maxUpSlopeLon = importTrackData.maxUpSlope.longitude,
            maxDownSlopeLat = importTrackData.maxDownSlope.latitude,
            maxDownSlopeLon = importTrackData.maxDownSlope.longitude,
            maxAltitudeLat = importTrackData.maxAltitude.latitude,
            maxAltitudeLon = importTrackData.maxAltitude.longitude,
            minAltitudeLat = importTrackData.minAltitude.latitude,
            minAltitudeLon = importTrackData.minAltitude.longitude
        )

    }

    internal fun parseXml(file: File): Document {
        val dbFactory = DocumentBuilderFactory.newInstance()
        // 禁止加载外部实体和外部 DTD（不支持这些特性的解析器直接忽略）
        runCatching { dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
        runCatching { dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
        runCatching { dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
        val dBuilder = dbFactory.newDocumentBuilder()
        // The whole file is loaded into an in-memory DOM, and I/O or malformed-XML errors from
        // parse propagate out of parse().
        val doc = dBuilder.parse(file)

        return doc
    }

    /**
     * Searches all descendants of parentNode, not only direct children, and returns the text of
     * the first match. A null parent or no match yields null, and a non-null parent is assumed to
     * be an Element.
     */
    private fun getNodeValue(parentNode: Node?, tag: String): String? {
        if (parentNode == null) return null
        val nodeList = (parentNode as Element).getElementsByTagName(tag)
        return if (nodeList.length > 0) nodeList.item(0).textContent else null
    }

    private fun parseTrackEntity(doc: Document, motionType: Int, motionName: String, trackId: UUID): TrackEntity {
        // Only the first <trk> is consulted. Without one, extensions stays null and all four
        // totals become null.
        val extensionsNode = doc.getElementsByTagName("trk").item(0) as? Element
        val extensions = extensionsNode?.getElementsByTagName("extensions")?.item(0)

        // A fractional value is truncated, e.g. "3600.7" gives 3600, and non-numeric text gives
        // null.
        val totalTime: Long? =
            getNodeValue(extensions, "totalTime")?.toDoubleOrNull()?.toLong()
        val cumulativeClimb: Double? =
            getNodeValue(extensions, "cumulativeClimb")?.toDoubleOrNull()
        val cumulativeDecrease: Double? =
            getNodeValue(extensions, "cumulativeDecrease")?.toDoubleOrNull()
        val totalDistance: Double? =
            getNodeValue(extensions, "totalDistance")?.toDoubleOrNull()

        val startTrackTime = getFirstTrkptTime(doc)
        val endTrackTime = getLastTrkptTime(doc)
        val trackName = buildTrackName(startTrackTime, endTrackTime, motionName)
        // Without a readable first-point time, the start falls back to the current clock time,
        // while buildTrackName returns just the motion name.
        val startTim = startTrackTime ?: LocalDateTime.now()
        // Same name that saveGpsDataForImport writes under FilePathConfig.gpsFilePath.
        val trackGpxFilePath = "$trackId.itp"

        return TrackEntity(
            uuid = trackId,
            trackName = trackName,
            motionType = motionType,
            startTime = startTim,
            endTime = endTrackTime,
            distance = totalDistance,
            motionDuration = totalTime,
            maxSpeed = 0.0,
            minSpeed = 0.0,
            maxUpSlope = 0.0,
            maxDownSlope = 0.0,
            cumulativeClimb = cumulativeClimb,
            cumulativeDecrease = cumulativeDecrease,
            maxAltitude =  0.0,
            minAltitude =  0.0,
            fileName = trackGpxFilePath,
            maxSpeedLat = null,
            maxSpeedLon = null,
            minSpeedLat = null,
            minSpeedLon = null,
            maxUpSlopeLat = null,
            maxUpSlopeLon = null,
            maxDownSlopeLat = null,
            maxDownSlopeLon = null,
            maxAltitudeLat = null,
            maxAltitudeLon = null,
            minAltitudeLat = null,
            minAltitudeLon = null,
            // 导入的轨迹是已完成的轨迹，不是正在记录的轨迹
            recording = false
        )
    }

    private fun getFirstTrkptTime(doc: Document): LocalDateTime? {
        // 查找文档中所有的<trkpt>标签，并返回一个NodeList（节点列表）
        val nodeList = doc.getElementsByTagName("trkpt")
        // 检查节点列表中是否有节点，长度>0表示有<trkpt>标签
        return if (nodeList.length > 0) {
            // 获取第一个<trkpt>标签对应的节点（索引0表示第一个）
            val firstTrkptNode = nodeList.item(0)
            val element = firstTrkptNode as Element
            // Null when the first point has no <time> element; it is passed to the converter as
            // is.
            val timeString = element
                .getElementsByTagName("time")?.item(0)
                ?.textContent
            DateTimeFormatDetector.convertIsoTimeToLocalTime(timeString)
        } else {
            // 文档中没有找到<trkpt>标签，返回null
            null
        }
    }

    /**
     * Mirror of getFirstTrkptTime using the document's last <trkpt>, across all tracks and
     * segments; with a single point, both times come from it.
     */
    private fun getLastTrkptTime(doc: Document): LocalDateTime? {
        val nodeList = doc.getElementsByTagName("trkpt")
        return if (nodeList.length > 0) {
            // 获取最后一个节点（索引为长度-1）
            val lastTrkptNode = nodeList.item(nodeList.length - 1)
            val element = lastTrkptNode as Element
            val timeString = element
                .getElementsByTagName("time")?.item(0)
                ?.textContent
            DateTimeFormatDetector.convertIsoTimeToLocalTime(timeString)
        } else {
            null
        }
    }

    /**
     * Cases in order: no start gives just motionName; start only gives e.g. "2021.10.21 <period>
     * Run"; both use the two-argument getPeriods, so 2021-10-21 to 2021-11-03 gives "10.21 - 11.3
     * Run".
     */
    internal fun buildTrackName(startTime: LocalDateTime?, endTime: LocalDateTime?, motionName: String): String {
        return when {
            startTime == null -> {
                motionName
            }
            endTime == null -> {
                "${getPeriods(startTime)} $motionName"
            }
            else -> {
                "${getPeriods(startTime, endTime)} $motionName"
            }
        }
    }

    /**
     * 根据开始时间生成运动名称前缀（无结束时间时使用）
     * @param startTime 起始 LocalDateTime
     * @return 2021.10.21 上午 格式的时间字符串
     */
    fun getPeriods(startTime: LocalDateTime?): String {
        if (startTime == null) return ""
        val date = startTime.toLocalDate()
        // The period is chosen from the start hour alone, through getTimePeriodForHour.
        return "${formatDate(date)} ${getTimePeriodForHour(startTime.hour)}"
    }

    /**
     * 根据开始时间和结束时间生成运动名称前缀
     * @param startTime 起始 LocalDateTime
     * @param endTime 结束 LocalDateTime
     * @return 10.21 - 11.3 或 21 日 上午 等格式的时间字符串
     */
    private fun getPeriods(startTime: LocalDateTime?, endTime: LocalDateTime?): String {
        if (startTime == null || endTime == null) return ""

        val startDate = startTime.toLocalDate()
        val endDate = endTime.toLocalDate()

        // Branches go from coarsest to finest, so each assumes all earlier fields match. For
        // example, 2021-12-31 to 2022-01-01 gives "2021.12.31 - 2022.01.01". The month branch is
        // not zero-padded, so Oct 21 to Nov 3 gives "10.21 - 11.3".
        return when {
            // 不同年份：显示年
            startDate.year != endDate.year -> {
                "${formatDate(startDate)} - ${formatDate(endDate)}"
            }

            // 同年不同月：显示月日
            startDate.month != endDate.month -> {
                "${startDate.monthValue}.${startDate.dayOfMonth} - ${endDate.monthValue}.${endDate.dayOfMonth}"
            }

            // 同月不同天：显示日
            startDate.dayOfMonth != endDate.dayOfMonth -> {
                "${startDate.dayOfMonth} - ${endDate.dayOfMonth} 日"
            }

            // 同一天：显示日 + 综合阶段
            else -> {
                "${startDate.dayOfMonth} 日 ${getDominantTimePeriod(startTime, endTime)}"
            }
        }
    }

    /**
     * Samples start, start+15m and so on, up to and including end, and counts the bucket of each
     * sample's hour. For example, 07:00–09:00 gives four samples in hour 7 and five in hours 8–9,
     * so the 8..11 bucket wins. Ties go to the bucket sampled first, since mutableMapOf keeps
     * insertion order and maxByOrNull returns the first maximum.
     */
    private fun getDominantTimePeriod(start: LocalDateTime, end: LocalDateTime): String {
        // 如果活动整体短于 1 小时，直接使用小时逻辑
        val duration = Duration.between(start, end)
        // This also catches an end before the start, since the duration is then negative.
        if (duration.toMinutes() < 60) {
            return getTimePeriodForHour(start.hour)
        }

        // 对活动进行分段采样，找出最常出现的阶段
        val periodCount = mutableMapOf<String, Int>()
        var current = start

        // The == check includes the end instant when it falls exactly on a 15-minute step.
        while (current.isBefore(end) || current == end) {
            val period = getTimePeriodForHour(current.hour)
            periodCount[period] = (periodCount[period] ?: 0) + 1
            current = current.plusMinutes(15) // 每 15 分钟采样一次
        }

        // 找出出现次数最多的阶段
        return periodCount.maxByOrNull { it.value }?.key
            ?: getTimePeriodForHour(start.hour)
    }

    /**
     * 根据小时判断时间阶段
     */
    private fun getTimePeriodForHour(hour: Int): String {
        // LocalDateTime hours are 0..23, so hours 20 through 23 fall into the else bucket.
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

    private fun formatDate(date: LocalDate): String {
        // Zero-padded, e.g. 2021-03-05 becomes "2021.03.05".
        return date.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))
    }

    /**
     * currentLocates holds the points not yet written, while segmentWindow holds the points the
     * current statistics cover. After each flush the window keeps the last point but the buffer is
     * empty, so that point is written once yet still anchors the next distance.
     */
    private fun parsePositionData(doc: Document, trackEntity: TrackEntity, segmentWindow: SegmentWindow, currentLocates: MutableList<CurrentLocate>, importTrackData: TrackData, trackId: UUID, resultDistance: Double) {

        // 获取所有轨迹段落（trkseg）
        val trkSegList = doc.getElementsByTagName("trkseg")
        val totalSegments = trkSegList.length
        var totalDistance = 0.0
        // The window is not reset between <trkseg> elements, so the gap from one segment's last
        // point to the next segment's first point is added to the distance.
        for (segIndex in 0 until totalSegments) {
            val trkSegNode = trkSegList.item(segIndex)
            // 检查当前节点是否有效

            val trkPtList = trkSegNode?.childNodes ?: continue
            // 遍历当前段落下的所有子节点
            val totalPoints = trkPtList.length
            // Only direct children are scanned. Whitespace text nodes fail the Element cast, and
            // points without numeric lat/lon are dropped by getLocationFromXml.
            for (index in 0 until totalPoints) {
                val trkPtNode = trkPtList.item(index)
                val element = trkPtNode as? Element?: continue
                val currentLocate = getLocationFromXml(element) ?: continue
                // The first valid point only seeds the window, since it has no predecessor to
                // measure from.
                if (segmentWindow.locations.isEmpty()) {
                    currentLocates.add(currentLocate)
                    segmentWindow.add(currentLocate)
                    continue
                }
                // Measured against the window's last point, which after a flush is the point
                // retained from the previous window.
                val distance = calculateToPreviousForImport(currentLocate, segmentWindow.locations.last())
                totalDistance += distance
                currentLocates.add(currentLocate)
                segmentWindow.add(currentLocate)

                if (segmentWindow.totalDistance >= resultDistance) {
                    calculateAndSaveGpsDataForImport(segmentWindow, currentLocates,
                        importTrackData, trackId)
                    retainLastForImport(segmentWindow, currentLocates)
                }
            }
        }
        // 循环结束后，处理剩余的currentLocates（距离未达阈值但需要生成统计数据）
        if (currentLocates.isNotEmpty()) {
            // 生成最后一段的统计数据和文件（即使距离不足阈值）
            calculateAndSaveGpsDataForImport(segmentWindow, currentLocates,
                importTrackData, trackId)
            // Resets the window and buffer so both are empty after the import.
            segmentWindow.init()
            currentLocates.clear()
        }
        // 文件未提供总距离时，在此将计算完成的距离赋值给全局；文件提供时使用文件中的总距离
        importTrackData.totalDistance = trackEntity.distance ?: totalDistance
        // When the file supplies cumulative climb or descent, that value replaces the sums merged
        // from the windows; otherwise the merged sums stand.
        if (trackEntity.cumulativeClimb != null) {
            // 累计上升
            importTrackData.totalClimb = trackEntity.cumulativeClimb ?: 0.0
        }
        if (trackEntity.cumulativeDecrease != null) {
            // 累计下降
            importTrackData.totalDecrease = trackEntity.cumulativeDecrease ?: 0.0
        }
    }

    private fun getLocationFromXml(element: Element): CurrentLocate? {
        val longitude = element.getAttribute("lon").toDoubleOrNull()
        val latitude = element.getAttribute("lat").toDoubleOrNull()
        if (latitude == null || longitude == null) return null

        val altitude  = element.getElementsByTagName("ele").item(0)?.textContent?.toDoubleOrNull()
        val time = parseTimeToSeconds(element.getElementsByTagName("time").item(0)?.textContent)
        val speed  = element.getElementsByTagName("Speed").item(0)?.textContent?.toDoubleOrNull()
        val bearing  = element.getElementsByTagName("bearing").item(0)?.textContent?.toDoubleOrNull()

        val currentLocate = CurrentLocate()
        currentLocate.location.longitude = longitude
        currentLocate.location.latitude = latitude
        // The parsed time is multiplied by 1000 before storing, e.g. 1634800000 becomes
        // 1634800000000.
        if (time != null) currentLocate.location.time = time * 1000
        if (altitude != null) currentLocate.location.altitude = altitude
        if (speed != null) currentLocate.location.speed = speed.toFloat()
        if (bearing != null) currentLocate.location.bearing = bearing.toFloat()

        return currentLocate
    }

    internal fun calculateToPreviousForImport(currentLocate: CurrentLocate, previousLocate: CurrentLocate): Double {
        val realDistance = LocationUtils.calculateDistance(
            previousLocate.location,
            currentLocate.location
        )
        // The distance is also stored on the incoming point as distanceToPrevious.
        currentLocate.distanceToPrevious = realDistance
        return realDistance
    }

    /**
     * Order matters: statistics must be computed before the merger reads climb, descent, extremes
     * and slope, and the merger must stamp each point's slope before saveGpsDataForImport writes
     * it.
     */
    internal fun calculateAndSaveGpsDataForImport(segmentWindow: SegmentWindow, currentLocates: MutableList<CurrentLocate>, importTrackData: TrackData, trackId: UUID) {
        segmentWindow.calculateStatistics()

        importDataMerger(segmentWindow, currentLocates, importTrackData)
        saveGpsDataForImport(trackId, currentLocates)
    }

    /**
     * Each extreme follows the same rule: the first merged window sets it, and later windows
     * replace it only when strictly greater (or smaller), so ties keep the earlier location.
     */
    private fun importDataMerger(segmentWindow: SegmentWindow, currentLocates: MutableList<CurrentLocate>, importTrackData: TrackData) {
        // 记录爬升
        importTrackData.totalClimb += segmentWindow.climb
        // 记录下降
        importTrackData.totalDecrease += segmentWindow.descent
        // 记录极速
        val maxSpeedLocate = segmentWindow.extremumSpeed.first
        if (importTrackData.maxSpeed.value != null) {
            if (maxSpeedLocate.location.speed.toDouble() > importTrackData.maxSpeed.value!!) {
                importTrackData.maxSpeed.update(
                    maxSpeedLocate.location.speed.toDouble(),
                    maxSpeedLocate.location
                )
            }
        } else {
            importTrackData.maxSpeed.update(
                maxSpeedLocate.location.speed.toDouble(),
                maxSpeedLocate.location
            )
        }
        val minSpeedLocate = segmentWindow.extremumSpeed.second
        // 记录极缓
        if (importTrackData.minSpeed.value != null) {
            if (minSpeedLocate.location.speed.toDouble() < importTrackData.minSpeed.value!!) {
                importTrackData.minSpeed.update(
                    minSpeedLocate.location.speed.toDouble(),
                    minSpeedLocate.location
                )
            }
        } else {
            importTrackData.minSpeed.update(
                minSpeedLocate.location.speed.toDouble(),
                minSpeedLocate.location
            )
        }
        // 记录最高海拔
        val maxAltitudeLocate = segmentWindow.extremumAltitude.first
        if (importTrackData.maxAltitude.value != null) {
            if (maxAltitudeLocate.location.altitude > importTrackData.maxAltitude.value!!) {
                importTrackData.maxAltitude.update(
                    maxAltitudeLocate.location.altitude,
                    maxAltitudeLocate.location
                )
            }
        } else {
            importTrackData.maxAltitude.update(
                maxAltitudeLocate.location.altitude,
                maxAltitudeLocate.location
            )
        }
        // 记录最低海拔
        val minAltitudeLocate = segmentWindow.extremumAltitude.second
        if (importTrackData.minAltitude.value != null) {
            if (minAltitudeLocate.location.altitude < importTrackData.minAltitude.value!!) {
                importTrackData.minAltitude.update(
                    minAltitudeLocate.location.altitude,
                    minAltitudeLocate.location
                )
            }
        } else {
            importTrackData.minAltitude.update(
                minAltitudeLocate.location.altitude,
                minAltitudeLocate.location
            )
        }
        // 记录最大上坡
        if (
            segmentWindow.slope > (importTrackData.maxUpSlope.value ?: 0.0)
        ) {
            // A null maxUpSlope or maxDownSlope counts as 0.0, so only positive slopes can become
            // the up record and only negative ones the down record. One window updates at most one
            // of the two. The up record takes the window's highest point as its location, and the
            // down record its lowest.
            importTrackData.maxUpSlope.update(
                segmentWindow.slope,
                segmentWindow.extremumAltitude.first.location
            )
            // 记录最大下坡
        } else if (
            segmentWindow.slope < (importTrackData.maxDownSlope.value ?: 0.0)
        ) {
            importTrackData.maxDownSlope.update(
                segmentWindow.slope,
                segmentWindow.extremumAltitude.second.location
            )
        }
        // Every point in the flushed chunk gets the same window-wide slope, which
        // saveGpsDataForImport then writes.
        for ( currentLocate in currentLocates) {
            currentLocate.slope = segmentWindow.slope
        }
    }

    /**
     * Writes one line per point in the order lon, lat, time, altitude, speed, slope, bearing, with
     * a null slope written as 0.0, e.g. "120.5,30.2,1634800000000,45.0,3.2,0.01,90.0".
     */
    private fun saveGpsDataForImport(trackId: UUID, currentLocates: MutableList<CurrentLocate>) {
        // 保存数据到文件
        val content = currentLocates.joinToString("\n") {
            listOf(
                it.location.longitude,              // 经度
                it.location.latitude,     // 纬度
                it.location.time,           // 时间
                it.location.altitude,                            // 海拔
                it.location.speed,                                    // 速度
                it.slope ?: 0.0,
                it.location.bearing
            ).joinToString(",")
        }

        val gpsFile = File(FilePathConfig.gpsFilePath, "$trackId.itp")
        // appendText adds to any existing file, so every flush extends the same track file. The
        // trailing newline keeps the next chunk's first line separate.
        gpsFile.appendText("$content\n")  // 保留末尾换行符
    }

    /**
     * currentLocates must be non-empty, since last() throws on an empty list; parsePositionData
     * calls this only right after adding a point.
     */
    internal fun retainLastForImport(segmentWindow: SegmentWindow, currentLocates: MutableList<CurrentLocate>) {
        // 取出最后的元素
        val lastCurrentLocate = currentLocates.last()
        // 清空原列表
        currentLocates.clear()
        segmentWindow.init()
        // The retained point is re-added only to the window, not to currentLocates, so it is not
        // written twice.
        segmentWindow.add(lastCurrentLocate)
    }

}
