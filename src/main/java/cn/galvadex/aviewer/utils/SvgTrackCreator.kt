/*
 * Renders GPS tracks, stored as text files of "lon,lat" lines, into SVG line drawings and writes
 * them as "<name>.svg" files. File reading and writing run on Dispatchers.IO, and the geometry
 * runs on Dispatchers.Default. Each render follows the same steps: keep every tenth point, find
 * the bounding box, fit it inside the canvas minus the margins, centre it, and emit one "M…L…"
 * path per track. The merged variant shares one bounding box across all tracks, so separate
 * segments keep their relative positions in one frame.
 */
package cn.galvadex.aviewer.utils

import cn.galvadex.aviewer.config.FilePathConfig
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SvgTrackCreator {

    // 边距设置（确保轨迹不紧贴边框）
    private val marginHorizontal = 30 // 左右边距
    /**
     * getDrawableArea subtracts both margins from each side, so a 200-px side leaves 140 px for
     * the track, and centring later restores the margin on each side.
     */
    private val marginVertical = 30

    // 路径样式
    private val strokeColor = "#FFB300"

    /**
     * Merges several track files into one thumbnail named "$id.svg". A file that is missing or has
     * no non-empty lines is skipped silently.
     */
    suspend fun createMergedTrackThum(
        id: String,
        trackIdsString: String
    ) {
        if (trackIdsString.isBlank()) return

        // Example: "a, b,c" gives ["a","b","c"]. Each id is used as the file name exactly as
        // given.
        val trackIds = trackIdsString.split(",").map { it.trim() }

        val segments = withContext(Dispatchers.IO) {
            val segmentsList = mutableListOf<List<String>>()

            for (trackId in trackIds) {
                val file = File(FilePathConfig.gpsFilePath, trackId)
                if (!file.exists()) continue

                val trackData = mutableListOf<String>()
                file.bufferedReader(Charsets.UTF_8).use { reader ->
                    reader.forEachLine { line ->
                        if (line.isNotEmpty()) {
                            trackData.add(line)
                        }
                    }
                }

                // A file that is present but holds only empty lines adds no segment.
                if (trackData.isNotEmpty()) {
                    segmentsList.add(trackData)
                }
            }

            segmentsList
        }

        // When none of the files yields data, nothing is written, and any earlier "$id.svg" stays
        // as it was.
        if (segments.isEmpty()) {
            return
        }

        saveThumSVGWithSegments(id, segments, FilePathConfig.gpsFilePath)
    }

    /**
     * Renders the single file "$trackId.itp". It is always read from gpsFilePath, while saveTo
     * only picks where the SVG is written. A missing file returns without writing anything.
     */
    suspend fun createTrackSvg(
        trackId: String,
        size: Pair<Int, Int> = 200 to 200,
        saveTo: File = FilePathConfig.gpsFilePath
    ) {
        val file = File(FilePathConfig.gpsFilePath, "$trackId.itp")
        if (!file.exists()) return

        val trackData = withContext(Dispatchers.IO) {
            val data = mutableListOf<String>()
            file.bufferedReader(Charsets.UTF_8).use { reader ->
                reader.forEachLine { line ->
                    if (line.isNotEmpty()) {
                        data.add(line)
                    }
                }
            }
            data
        }

        // The output keeps the track id as its name, so a re-render overwrites the previous SVG.
        saveSVG(trackId, trackData, saveTo, size)
    }

    private suspend fun saveThumSVGWithSegments(
        name: String,
        segments: List<List<String>>,
        gpsFilePath: File
    ) {
        // Thumbnails use a fixed 200×200 canvas with a fixed stroke of 2.5.
        val finalSvg = generateMultiSegmentTrackSvg(
            segments = segments,
            width = 200,
            height = 200,
            stroke = 2.5f,
            trackColor = strokeColor
        )

        val outputFile = File(gpsFilePath, "$name.svg")
        saveSvgToFile(finalSvg, outputFile)
    }

    private suspend fun saveSVG(
        name: String,
        coordinates: List<String>,
        saveTo: File,
        size: Pair<Int, Int>
    ) {
        // The stroke scales with the larger side: the default 200×200 gives max(200,200)/100 =
        // 2.0.
        val finalSvg = generateTrackSvg(
            inputCoordinates = coordinates,
            width = size.first,
            height = size.second,
            stroke = max(size.first.toFloat(), size.second.toFloat()) / 100f,
            trackColor = strokeColor
        )

        val outputFile = File(saveTo, "$name.svg")
        saveSvgToFile(finalSvg, outputFile)
    }

    suspend fun generateMultiSegmentTrackSvg(
        segments: List<List<String>>,
        width: Int,
        height: Int,
        stroke: Float,
        trackColor: String
    ): String = withContext(Dispatchers.Default) {
        val parsedSegments = segments.map { parseCoordinates(it) }
        // After sampling one point in ten, a segment needs at least 11 lines to keep two points
        // (indices 0 and 10). Shorter segments are dropped, and if none remain the output is an
        // empty SVG.
        val validSegments = parsedSegments.filter { it.size >= 2 }
        if (validSegments.isEmpty()) return@withContext createEmptySvg(width, height)

        // The bounds come from every point of every kept segment, so all paths share one
        // coordinate frame.
        val (minLon, maxLon, minLat, maxLat) = calculateTotalBounds(validSegments)
        val (drawWidth, drawHeight) = getDrawableArea(width, height)
        // Example: with a 200×200 canvas (140×140 drawable), a lon range of 0.01 and a lat range
        // of 0.005, scale = min(14000, 28000) = 14000. The width limits the scale, which keeps the
        // aspect ratio.
        val scale = calculateScalingParams(minLon, maxLon, minLat, maxLat, drawWidth, drawHeight)

        val scaledWidth = (maxLon - minLon) * scale
        val scaledHeight = (maxLat - minLat) * scale
        // Continuing the example: the scaled size is 140×70, so offsetX = 30 and offsetY = 65,
        // which centres the track in the full canvas.
        val offsetX = (width - scaledWidth) / 2
        val offsetY = (height - scaledHeight) / 2

        val pathElements = buildMultipleSvgPaths(
            segments = validSegments,
            minLon = minLon, maxLat = maxLat,
            offsetX = offsetX, offsetY = offsetY, scale = scale
        )
        return@withContext buildSvgStringWithMultiplePaths(width, height, pathElements, stroke, trackColor)
    }

    /**
     * Returns the min/max lon and lat over all points. Ranges are clamped to at least 1e-6 so that
     * a single-location track cannot produce a zero range.
     */
    private fun calculateTotalBounds(segments: List<List<Pair<Double, Double>>>): Bounds {
        if (segments.isEmpty()) return Bounds(0.0, 0.0, 0.0, 0.0)

        var totalMinLon = Double.MAX_VALUE
        var totalMaxLon = -Double.MAX_VALUE
        var totalMinLat = Double.MAX_VALUE
        var totalMaxLat = -Double.MAX_VALUE

        for (segment in segments) {
            for ((lon, lat) in segment) {
                totalMinLon = min(totalMinLon, lon)
                totalMaxLon = max(totalMaxLon, lon)
                totalMinLat = min(totalMinLat, lat)
                totalMaxLat = max(totalMaxLat, lat)
            }
        }

        val widthDegree = max(1e-6, totalMaxLon - totalMinLon)
        val heightDegree = max(1e-6, totalMaxLat - totalMinLat)

        return Bounds(
            minLon = totalMinLon,
            maxLon = totalMaxLon,
            minLat = totalMinLat,
            maxLat = totalMaxLat,
            lonRange = widthDegree,
            latRange = heightDegree
        )
    }

    private fun buildMultipleSvgPaths(
        segments: List<List<Pair<Double, Double>>>,
        minLon: Double,
        maxLat: Double,
        offsetX: Double,
        offsetY: Double,
        scale: Double
    ): List<String> {
        // Segments with fewer than two points are left out, so the output list can be shorter than
        // the input.
        return segments.mapNotNull { segment ->
            if (segment.size < 2) return@mapNotNull null
            buildSvgPathForSegment(
                points = segment,
                minLon = minLon, maxLat = maxLat,
                offsetX = offsetX, offsetY = offsetY, scale = scale
            )
        }
    }

    /**
     * Maps each (lon, lat) to pixels: the first point becomes a move (M) and every later point a
     * line-to (L), with all points joined into one path string.
     */
    private fun buildSvgPathForSegment(
        points: List<Pair<Double, Double>>,
        minLon: Double,
        maxLat: Double,
        offsetX: Double,
        offsetY: Double,
        scale: Double
    ): String {
        val pathBuilder = StringBuilder()
        points.forEachIndexed { index, (lon, lat) ->
            val x = (lon - minLon) * scale + offsetX
            // The y value is measured down from maxLat so that north is at the top, because SVG y
            // grows downward.
            val y = (maxLat - lat) * scale + offsetY
            val command = if (index == 0) "M" else "L"
            // Coordinates are truncated to whole pixels, so points less than one pixel apart
            // collapse onto the same value.
            pathBuilder.append("$command${x.toInt()},${y.toInt()} ")
        }
        return pathBuilder.toString().trim()
    }

    private fun buildSvgStringWithMultiplePaths(
        width: Int,
        height: Int,
        pathElements: List<String>,
        strokeWidth: Float,
        strokeColor: String
    ): String {
        // If every segment was dropped, the result is an empty SVG without the XML declaration.
        if (pathElements.isEmpty()) return createEmptySvg(width, height)
        val svgBuilder = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        svgBuilder.append(
            """
        <svg xmlns="http://www.w3.org/2000/svg" 
             width="$width" 
             height="$height" 
             viewBox="0 0 $width $height">
    """.trimIndent()
        )
        // Each segment becomes its own <path> with identical styling. Separate paths keep the gaps
        // between segments from being joined by lines.
        pathElements.forEach { pathData ->
            svgBuilder.append(
                """
            <path d="$pathData" 
                  fill="none" 
                  stroke="$strokeColor" 
                  stroke-width="$strokeWidth" 
                  stroke-linejoin="round" 
                  stroke-linecap="round"/>
        """.trimIndent()
            )
        }
        // 关闭SVG
        svgBuilder.append("</svg>")
        return svgBuilder.toString()
    }

    /**
     * Single-track version of the pipeline. It computes bounds only from the sampled points.
     */
    private suspend fun generateTrackSvg(
        inputCoordinates: List<String>,
        width: Int,
        height: Int,
        stroke: Float,
        trackColor: String
    ): String = withContext(Dispatchers.Default) {
        val parsedCoordinates = parseCoordinates(inputCoordinates)

        // Fewer than two sampled points (a file with at most 10 lines) produce an empty canvas
        // instead of a path.
        if (parsedCoordinates.size < 2) {
            return@withContext createEmptySvg(width, height)
        }

        val (drawableWidth, drawableHeight) = getDrawableArea(width, height)
        val (minLon, maxLon, minLat, maxLat) = calculateBounds(parsedCoordinates)
        val scale = calculateScalingParams(minLon, maxLon, minLat, maxLat, drawableWidth, drawableHeight)
        val scaledWidth = (maxLon - minLon) * scale
        val scaledHeight = (maxLat - minLat) * scale
        val offsetX = (width - scaledWidth) / 2
        val offsetY = (height - scaledHeight) / 2

        val pathData = buildSvgPath(
            points = parsedCoordinates,
            minLon = minLon, maxLat = maxLat,
            offsetX = offsetX, offsetY = offsetY, scale = scale
        )

        return@withContext buildSvgString(width, height, pathData, stroke, trackColor)
    }

    /**
     * Returns an empty canvas of the requested size, used whenever there is nothing to draw.
     */
    private fun createEmptySvg(width: Int, height: Int): String =
        """
        <svg xmlns="http://www.w3.org/2000/svg" 
             width="$width" 
             height="$height" 
             viewBox="0 0 $width $height">
        </svg>
        """.trimIndent()

    private fun buildSvgPath(
        points: List<Pair<Double, Double>>,
        minLon: Double,
        maxLat: Double,
        offsetX: Double,
        offsetY: Double,
        scale: Double
    ): String {
        val pathBuilder = StringBuilder()
        points.forEachIndexed { index, (lon, lat) ->
            val x = (lon - minLon) * scale + offsetX
            val y = (maxLat - lat) * scale + offsetY
            val command = if (index == 0) "M" else "L"
            pathBuilder.append("$command${x.toInt()},${y.toInt()} ")
        }
        return pathBuilder.toString().trim()
    }

    /**
     * Builds the document around exactly one path element, with no XML declaration.
     */
    private fun buildSvgString(
        width: Int,
        height: Int,
        pathData: String,
        strokeWidth: Float,
        strokeColor: String
    ): String {
        return """
        <svg xmlns="http://www.w3.org/2000/svg" 
             width="$width" 
             height="$height" 
             viewBox="0 0 $width $height">
            <path d="$pathData" 
                  fill="none" 
                  stroke="$strokeColor" 
                  stroke-width="$strokeWidth" 
                  stroke-linejoin="round" 
                  stroke-linecap="round"/>
        </svg>
        """.trimIndent()
    }

    /**
     * Each result is clamped to at least 1 so that tiny canvases never give zero or negative sizes
     * to the scale division.
     */
    private fun getDrawableArea(width: Int, height: Int): Pair<Int, Int> {
        val drawableWidth = (width - 2 * marginHorizontal).coerceAtLeast(1)
        val drawableHeight = (height - 2 * marginVertical).coerceAtLeast(1)
        return drawableWidth to drawableHeight
    }

    // 每 10 个点取一个
    private fun parseCoordinates(inputCoordinates: List<String>): List<Pair<Double, Double>> = inputCoordinates
        .mapIndexedNotNull { index, coordinateStr ->
            if (index % 10 == 0)
                // Only lines at indices 0, 10, 20… are parsed. Extra comma fields are ignored. A
                // line with a single field throws from the destructuring, and a non-numeric value
                // throws NumberFormatException.
                coordinateStr.split(",").map { it.trim() }.let {
                    val (lon, lat) = it
                    Pair(lon.toDouble(), lat.toDouble())
                }
            else null
        }

    private fun calculateBounds(
        points: List<Pair<Double, Double>>
    ): Bounds {
        if (points.isEmpty()) return Bounds(0.0, 0.0, 0.0, 0.0)

        var minLon = Double.MAX_VALUE
        var maxLon = -Double.MAX_VALUE
        var minLat = Double.MAX_VALUE
        var maxLat = -Double.MAX_VALUE

        points.forEach { (lon, lat) ->
            minLon = min(minLon, lon)
            maxLon = max(maxLon, lon)
            minLat = min(minLat, lat)
            maxLat = max(maxLat, lat)
        }

        // A track at one location gets a range of 1e-6. The scale then becomes huge, but the
        // scaled extent is 0, so the track is placed at the canvas centre.
        val widthDegree = max(1e-6, maxLon - minLon)
        val heightDegree = max(1e-6, maxLat - minLat)

        return Bounds(minLon, maxLon, minLat, maxLat, widthDegree, heightDegree)
    }

    /**
     * The range is recomputed here with the same 1e-6 clamp, because callers only pass the four
     * destructured bounds. The smaller of the two axis ratios is returned so the whole box fits.
     */
    private fun calculateScalingParams(
        minLon: Double,
        maxLon: Double,
        minLat: Double,
        maxLat: Double,
        drawWidth: Int,
        drawHeight: Int
    ): Double {
        val widthDegree = max(1e-6, maxLon - minLon)
        val heightDegree = max(1e-6, maxLat - minLat)

        return min(
            drawWidth / widthDegree,
            drawHeight / heightDegree
        )
    }

    private suspend fun saveSvgToFile(svgContent: String, file: File) {
        withContext(Dispatchers.IO) {
            // FileOutputStream truncates any existing file, and toByteArray encodes the text as
            // UTF-8.
            FileOutputStream(file).use { fos ->
                fos.write(svgContent.toByteArray())
                fos.flush()
            }
        }
    }
}
