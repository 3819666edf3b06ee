/*
 * Converts a KML file into a TrackEntity. It reads the file's points, runs them through the same
 * sliding-window statistics and .itp writing that GpxParser uses, and fills the entity from the
 * TrackData that builds up. Points come from readTrack or readLineString, both of which pass each
 * coordinate tuple to getLocate, and malformed tuples are dropped. All segments feed one shared
 * SegmentWindow and point list, so statistics are saved each time the window distance reaches the
 * motion-type threshold and once more for the points left at the end. Start and end times come
 * only from <when> elements inside track elements.
 */
package cn.galvadex.aviewer.utils.location

import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.parseTimeToSeconds
import java.io.File
import java.time.LocalDateTime
import java.util.UUID
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * KML 轨迹解析器
 * 读取 gx:Track（<when> 与 <gx:coord> 一一对应）；文件中没有 Track 时读取 LineString 的 <coordinates>（无时间）。
 * 每个 Track / LineString 为一段，点的处理、统计与 .itp 文件的写入与 GpxParser 相同。
 */
object KmlParser : TrackFileParser {

    override fun parse(file: File, motionType: Int, motionName: String): TrackEntity {

        val segmentWindow = SegmentWindow(0.6f)
        val currentLocates: MutableList<CurrentLocate> = mutableListOf()
        val importTrackData = TrackData()
        // One UUID serves as the entity key, the .itp file name and the ID passed to each
        // statistics save, which ties them together.
        val trackId = UUID.randomUUID()
        // 与 GpxParser 相同：按运动类型决定触发统计的窗口距离
        val resultDistance = when (motionType) {
            // For example, motionType 2 saves statistics every 2000.0 of window distance, and a
            // type not listed uses 50.0.
            1, 3, 5, 6 -> {500.0}
            2, 4, 10 -> {2000.0}
            9 -> {100.0}
            else -> {50.0}
        }

        val document = GpxParser.parseXml(file)
        val tracks = getTrackElements(document)
        // Track elements take priority. LineStrings are read only when there is no track element,
        // so a file with both gives just the tracks.
        val segments = if (tracks.isNotEmpty()) {
            tracks.map { readTrack(it) }
        } else {
            val lineStrings = document.getElementsByTagName("LineString")
            (0 until lineStrings.length).mapNotNull { lineStrings.item(it) as? Element }
                .map { readLineString(it) }
        }

        var totalDistance = 0.0
        // Segments are not separated here: the window and the point list carry over from one
        // segment to the next.
        for (segment in segments) {
            for (currentLocate in segment) {
                // Only the first point of the file meets an empty window here. It has no
                // predecessor, so it is recorded without adding distance.
                if (segmentWindow.locations.isEmpty()) {
                    currentLocates.add(currentLocate)
                    segmentWindow.add(currentLocate)
                    continue
                }
                // Distance is measured to the newest point in the window before the current point
                // joins it.
                totalDistance += GpxParser.calculateToPreviousForImport(currentLocate, segmentWindow.locations.last())
                currentLocates.add(currentLocate)
                segmentWindow.add(currentLocate)

                // Reaching the threshold saves statistics for the buffered points, and then
                // retainLastForImport is applied to both buffers before more points arrive.
                if (segmentWindow.totalDistance >= resultDistance) {
                    GpxParser.calculateAndSaveGpsDataForImport(segmentWindow, currentLocates,
                        importTrackData, trackId)
                    GpxParser.retainLastForImport(segmentWindow, currentLocates)
                }
            }
        }
        // 处理剩余的点（距离未达阈值也生成统计数据和文件）
        if (currentLocates.isNotEmpty()) {
            GpxParser.calculateAndSaveGpsDataForImport(segmentWindow, currentLocates,
                importTrackData, trackId)
            segmentWindow.init()
            currentLocates.clear()
        }
        // Set after the loops because it sums every step, however often the window was flushed.
        importTrackData.totalDistance = totalDistance

        // Times are collected across all track elements in document order, so the start is the
        // first track's first <when> and the end is the last track's last. With no tracks the
        // converter gets null, and a null start falls back to the current time.
        val whens = tracks.flatMap { getChildTexts(it, "when") }
        val startTrackTime = DateTimeFormatDetector.convertIsoTimeToLocalTime(whens.firstOrNull())
        val endTrackTime = DateTimeFormatDetector.convertIsoTimeToLocalTime(whens.lastOrNull())

        return TrackEntity(
            uuid = trackId,
            trackName = GpxParser.buildTrackName(startTrackTime, endTrackTime, motionName),
            motionType = motionType,
            startTime = startTrackTime ?: LocalDateTime.now(),
            endTime = endTrackTime,
            distance = importTrackData.totalDistance,
            maxSpeed = importTrackData.maxSpeed.value,
            minSpeed = importTrackData.minSpeed.value,
            maxUpSlope = importTrackData.maxUpSlope.value,
            maxDownSlope = importTrackData.maxDownSlope.value,
            cumulativeClimb = importTrackData.totalClimb,
            cumulativeDecrease = importTrackData.totalDecrease,
            maxAltitude = importTrackData.maxAltitude.value,
            minAltitude = importTrackData.minAltitude.value,
            fileName = "$trackId.itp",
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
            minAltitudeLon = importTrackData.minAltitude.longitude,
            // 导入的轨迹是已完成的轨迹，不是正在记录的轨迹
            recording = false
        )
    }

    /**
     * gx:Track（KML 2.2 扩展）或 Track（KML 2.3）元素
     */
    private fun getTrackElements(doc: Document): List<Element> {
        // Tags are tried in order and the first with any match wins, so gx:Track and Track
        // elements are never mixed.
        for (tag in listOf("gx:Track", "Track")) {
            val nodeList = doc.getElementsByTagName(tag)
            if (nodeList.length > 0) {
                return (0 until nodeList.length).mapNotNull { nodeList.item(it) as? Element }
            }
        }
        return emptyList()
    }

    /**
     * getElementsByTagName searches all descendants, not only direct children, and returns them in
     * document order.
     */
    private fun getChildTexts(parent: Element, tag: String): List<String> {
        val nodeList = parent.getElementsByTagName(tag)
        return (0 until nodeList.length).map { nodeList.item(it).textContent }
    }

    /**
     * <gx:coord> 为空格分隔的 "经度 纬度 海拔"，第 i 个坐标对应第 i 个 <when>
     */
    private fun readTrack(track: Element): List<CurrentLocate> {
        val whens = getChildTexts(track, "when")
        // Falls back to coord without the prefix when no gx:coord is found. The index pairs each
        // coordinate with the <when> at the same position. Extra coordinates get a null time, and
        // a dropped malformed coordinate does not shift later pairings.
        val coords = getChildTexts(track, "gx:coord").ifEmpty { getChildTexts(track, "coord") }
        return coords.mapIndexedNotNull { index, coord ->
            getLocate(coord.trim().split(Regex("\\s+")), whens.getOrNull(index))
        }
    }

    /**
     * <coordinates> 为空白分隔的 "经度,纬度[,海拔]"
     */
    private fun readLineString(lineString: Element): List<CurrentLocate> {
        val coordinates = lineString.getElementsByTagName("coordinates").item(0)?.textContent
            ?: return emptyList()
        // "116.3,39.9,50 116.4,39.9" gives two points, the second without altitude. LineString
        // points carry no time.
        return coordinates.trim().split(Regex("\\s+")).mapNotNull { getLocate(it.split(","), null) }
    }

    private fun getLocate(values: List<String>, timeText: String?): CurrentLocate? {
        val longitude = values.getOrNull(0)?.trim()?.toDoubleOrNull()
        val latitude = values.getOrNull(1)?.trim()?.toDoubleOrNull()
        // Longitude and latitude must both parse, otherwise the tuple is skipped. Altitude and
        // time are optional and keep CurrentLocate's defaults when absent.
        if (latitude == null || longitude == null) return null

        val altitude = values.getOrNull(2)?.trim()?.toDoubleOrNull()
        val time = parseTimeToSeconds(timeText)

        val currentLocate = CurrentLocate()
        currentLocate.location.longitude = longitude
        currentLocate.location.latitude = latitude
        if (time != null) currentLocate.location.time = time * 1000
        if (altitude != null) currentLocate.location.altitude = altitude

        return currentLocate
    }
}
