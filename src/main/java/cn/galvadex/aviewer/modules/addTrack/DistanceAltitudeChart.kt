package cn.galvadex.aviewer.modules.addTrack

import android.graphics.Paint
import android.graphics.drawable.VectorDrawable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.modules.tracks.ClimbCategory
import cn.galvadex.aviewer.modules.tracks.ClimbSegment
import cn.galvadex.aviewer.ui.theme.C27_3
import cn.galvadex.aviewer.ui.theme.C91_1
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight

/**
 * Shows altitude over distance with color-filled areas above/below 0.
 */
@Composable
fun DistanceAltitudeChart(
    mode: Int,
    altitudeHistory: List<Pair<Float, Float>>, // (distance, altitude)
    isDark: Boolean,
    distance: Float,
    isFinished: Boolean,
    climbSegments: List<ClimbSegment> = emptyList(),
    followAltitude: List<Pair<Float, Float>> = emptyList(), // (distance, altitude)
    followStartOffset: Float = 0f
) {
    val context = LocalContext.current
    // Each drawable is loaded once and kept across recompositions. A drawable that is not a
    // VectorDrawable becomes null, and its icon is then skipped.
    val hcDrawable = remember { context.getDrawable(R.drawable.slop_hc) as? VectorDrawable }
    val cat1Drawable = remember { context.getDrawable(R.drawable.slop_1) as? VectorDrawable }
    val cat2Drawable = remember { context.getDrawable(R.drawable.slop_2) as? VectorDrawable }
    val cat3Drawable = remember { context.getDrawable(R.drawable.slop_3) as? VectorDrawable }
    val cat4Drawable = remember { context.getDrawable(R.drawable.slop_4) as? VectorDrawable }
    val state = remember { ChartState() }

    // Distance step based on mode
    val distanceStep = remember(mode) {
        when (mode) {
            1 -> 100f
            2 -> 500f
            3, 4, 5, 6 -> 100f
            7 -> 20f
            8, 9, 10 -> 10f
            else -> 60f
        }
    }

    // Finished tracks show the whole distance, otherwise the current scale
    state.currentMaxDistance = if (isFinished) distance / 1000 else state.scaleFactor * distanceStep

    // Update scale - only expand short axis (distance), never compress it
    LaunchedEffect(altitudeHistory.size, isFinished, distance, followAltitude.size) {
        // With no points in either trace there is nothing to scale from.
        if (altitudeHistory.isEmpty() && followAltitude.isEmpty()) return@LaunchedEffect

        // A finished track's axis is fixed to its total distance, so only the altitude range is
        // updated.
        if (!isFinished) {
            // Find max distance from both traces (in meters, convert to km for comparison)
            val maxDistM = when {
                // Follow points are shifted by followStartOffset meters before comparing them,
                // matching toFollowXPos.
                altitudeHistory.isNotEmpty() && followAltitude.isNotEmpty() ->
                    maxOf(altitudeHistory.last().first, followAltitude.last().first + followStartOffset)
                altitudeHistory.isNotEmpty() -> altitudeHistory.last().first
                followAltitude.isNotEmpty() -> followAltitude.last().first + followStartOffset
                else -> 0f
            }
            val maxDistKm = maxDistM / 1000f

            // Expand scale only if distance exceeds threshold, never compress
            while (maxDistKm > state.currentMaxDistance * 0.9f) {
                state.scaleFactor += 1f
                state.currentMaxDistance = distanceStep * state.scaleFactor
            }
        }

        // Update altitude range from both traces
        val allAlt = altitudeHistory.map { it.second } + followAltitude.map { it.second }
        if (allAlt.isNotEmpty()) {
            // The altitude range is recomputed from scratch every time, so unlike distance it can
            // shrink.
            state.currentMaxAltitude = allAlt.max()
            state.currentMinAltitude = allAlt.min()
        }
    }

    val lineColor = foregroundColorByThemeOrLight(false, false, isDark)
    val currentColor = MaterialTheme.colorScheme.primary
    val followColor = Color(0xFF999999) // Gray for follow overlay
    val climbSegmentColor = Color(0xFF2196F3) // Blue for climb segments
    val textPaint = remember(lineColor) {
        Paint().apply {
            color = lineColor.toArgb()
            // 12.dp.value is 12, so the text is 36 px at any screen density.
            textSize = 12.dp.value * 3
            textAlign = Paint.Align.RIGHT
        }
    }

    Canvas(modifier = Modifier.fillMaxSize()) {
        val width = size.width
        val height = size.height
        // A zero-sized canvas has nowhere to draw, and a zero graphWidth would make the math
        // meaningless.
        if (width <= 0 || height <= 0) return@Canvas

        val padding = 10.dp.toPx()

        // Widest altitude label decides the left margin
        val altMax = state.currentMaxAltitude.coerceAtLeast(0f)
        val altMin = when {
            state.currentMinAltitude >= 3000 -> 3000f
            state.currentMinAltitude >= 1000 -> 1000f
            state.currentMinAltitude < 0 -> -200f
            else -> 0f
        }
        val altMaxStr = String.format("%.0f", altMax)
        val altMinStr = String.format("%.0f", altMin)

        val valueWidth = maxOf(
            textPaint.measureText(altMaxStr),
            textPaint.measureText(altMinStr),
            textPaint.measureText("m")
        )

        // Set up drawing area (avoid drawing labels on left and right)
        val graphLeft = padding + valueWidth + 8.dp.toPx()
        val graphRight = width - padding
        // This equals graphRight - graphLeft.
        val graphWidth = width - graphLeft - padding

        // Vertical axis of the drawing area
        val graphTop = padding + 20.dp.toPx()
        val bottomPadding = padding + 15.dp.toPx()
        val graphBottom = height - bottomPadding
        val graphHeight = height - graphTop - bottomPadding

        // This uses the same floor ladder as altMin above: at least 3000 gives 3000, at least 1000
        // gives 1000, negative gives -200, otherwise 0. When the floor is above 0, zeroY is
        // clamped to graphBottom.
        val minY = when {
            state.currentMinAltitude >= 3000 -> 3000
            state.currentMinAltitude >= 1000 -> 1000
            state.currentMinAltitude < 0 -> -200
            else -> 0
        }
        // Calculate the y coordinate at altitude 0
        val zeroY = toYPos(0f, state, minY, graphTop, graphHeight).coerceIn(graphTop, graphBottom)

        // Draw follow trace (main profile) with area fill
        if (followAltitude.size >= 2) {
            // X position of a follow point, shifted by the follow start offset
            fun toFollowXPos(distM: Float) = graphLeft + ((distM + followStartOffset) / 1000f / state.currentMaxDistance) * graphWidth

            // Draw main profile line (thin)
            val followPath = Path()
            followPath.moveTo(toFollowXPos(followAltitude.first().first), toYPos(followAltitude.first().second, state, minY, graphTop, graphHeight))
            followAltitude.drop(1).forEach { pt ->
                followPath.lineTo(toFollowXPos(pt.first), toYPos(pt.second, state, minY, graphTop, graphHeight))
            }
            drawPath(followPath, followColor, style = Stroke(width = 1.5f.dp.toPx(), cap = StrokeCap.Round))

            // Draw main profile area fill
            val follUpPath = Path()
            // The area starts on the zero line below the first follow point and is closed back
            // down at the last one.
            follUpPath.moveTo(toFollowXPos(followAltitude.first().first), zeroY)
            followAltitude.forEach { pt ->
                follUpPath.lineTo(toFollowXPos(pt.first), toYPos(pt.second, state, minY, graphTop, graphHeight))
            }
            follUpPath.lineTo(toFollowXPos(followAltitude.last().first), zeroY)
            follUpPath.close()
            drawPath(follUpPath, followColor.copy(alpha = 0.1f))
        }


        // Draw main trace fill (altitude area)
        if (altitudeHistory.size >= 2) {
            // Fill with gradient to zero level
            // Build fill paths that respect zero crossing.

            // Build positive fill (positive alt only)
            val posPath = Path()
            // Both fills start at the left edge on the zero line, so the first segment slopes from
            // graphLeft up or down to the first point.
            posPath.moveTo(graphLeft, zeroY)
            // Build negative fill (alt < 0)
            val negPath = Path()
            negPath.moveTo(graphLeft, zeroY)

            // Seeding prev with the first point makes the first product alt², which is never
            // negative, so no crossing is added there.
            var prevDistM = altitudeHistory.first().first
            var prevAlt = altitudeHistory.first().second
            altitudeHistory.forEach { pt ->
                val distM = pt.first
                val alt = pt.second
                val xPos = toXPos(distM, graphLeft, state, graphWidth)
                val yPos = toYPos(alt, state, minY, graphTop, graphHeight)

                // The product is negative only on a strict sign change, so a point at exactly 0
                // adds no crossing. With prevAlt 100 and alt -50, t = 100 / 150 ≈ 0.67, so the
                // crossing lies two thirds of the way to the current point.
                if (prevAlt * alt < 0) {
                    // crossing zero between prev and current
                    val t = (-prevAlt) / (alt - prevAlt).let { if (it.isNaN()) 0f else it }
                    val intersectDist = prevDistM + t * (distM - prevDistM)
                    val intersectX = toXPos(intersectDist, graphLeft, state, graphWidth)
                    // Add crossing point to both fills (zero level)
                    posPath.lineTo(intersectX, zeroY)
                    negPath.lineTo(intersectX, zeroY)
                }

                // Both paths get a vertex at every x. The path on the other side of zero is held
                // at zeroY, so its fill collapses to zero height there and the two areas never
                // overlap.
                if (alt >= 0) {
                    // positive segment
                    posPath.lineTo(xPos, yPos)
                    negPath.lineTo(xPos, zeroY)
                } else {
                    // negative segment
                    negPath.lineTo(xPos, yPos)
                    posPath.lineTo(xPos, zeroY)
                }

                prevDistM = distM
                prevAlt = alt
            }

            // Close positive path
            posPath.lineTo(toXPos(prevDistM, graphLeft, state, graphWidth), zeroY)
            posPath.close()
            // Close negative path
            negPath.lineTo(toXPos(prevDistM, graphLeft, state, graphWidth), zeroY)
            negPath.close()

            // Fill positive part from top to zeroY
            val posBrush = Brush.verticalGradient(
                colors = listOf(C91_1, Color.White),
                startY = graphTop,
                endY = zeroY
            )
            drawPath(posPath, posBrush)

            // Fill negative part from bottom to zeroY
            val negBrush = Brush.verticalGradient(
                colors = listOf(C27_3, Color.White),
                startY = graphBottom,
                endY = zeroY
            )
            drawPath(negPath, negBrush)
        }

        // Draw main trace line outside climb segments
        if (altitudeHistory.isNotEmpty()) {
            // Main trace path (when not in climbs)
            val mainPath = Path()

            var lineStarted = false
            altitudeHistory.forEachIndexed { idx, pt ->
                val distM = pt.first
                val alt = pt.second
                // The bounds are inclusive on both ends. Points inside a climb break the main
                // line, and the next point outside one starts a new subpath, because the climb is
                // drawn by its own path.
                val inClimb = climbSegments.any { idx >= it.startIndex && idx <= it.endIndex }
                val xPos = toXPos(distM, graphLeft, state, graphWidth)
                val yPos = toYPos(alt, state, minY, graphTop, graphHeight)

                if (!inClimb) {
                    if (!lineStarted) {
                        mainPath.moveTo(xPos, yPos)
                        lineStarted = true
                    } else {
                        mainPath.lineTo(xPos, yPos)
                    }
                } else {
                    lineStarted = false
                }
            }

            drawPath(mainPath, currentColor, style = Stroke(width = 1.dp.toPx()))
        }

        // Draw climb segment highlights with category icons
        climbSegments.forEach { climb ->
            val startIdx = climb.startIndex
            // Clamps endIndex to the last recorded point. Climbs that start beyond the data, or
            // whose end falls before their start after clamping, are skipped.
            val endIdx = climb.endIndex.coerceAtMost(altitudeHistory.size - 1)
            if (startIdx < altitudeHistory.size && endIdx >= startIdx) {
                // Draw the climb segment line with distinct color
                val climbPath = Path()
                climbPath.moveTo(
                    toXPos(altitudeHistory[startIdx].first, graphLeft, state, graphWidth),
                    toYPos(altitudeHistory[startIdx].second, state, minY, graphTop, graphHeight)
                )
                for (i in (startIdx + 1)..endIdx) {
                    climbPath.lineTo(
                        toXPos(altitudeHistory[i].first, graphLeft, state, graphWidth),
                        toYPos(altitudeHistory[i].second, state, minY, graphTop, graphHeight)
                    )
                }
                drawPath(climbPath, climbSegmentColor, style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round))

                // Draw category icon at midpoint
                val midIdx = (climb.startIndex + climb.endIndex) / 2
                // midIdx uses the unclamped endIndex, so it can fall past the end of
                // altitudeHistory. This guard skips the icon in that case.
                if (midIdx < altitudeHistory.size) {
                    val midPt = altitudeHistory[midIdx]
                    val cx = toXPos(midPt.first, graphLeft, state, graphWidth)
                    val cy = toYPos(midPt.second, state, minY, graphTop, graphHeight)

                    // Get the category drawable
                    val drawable = when (climb.category) {
                        ClimbCategory.HC -> hcDrawable
                        ClimbCategory.CAT1 -> cat1Drawable
                        ClimbCategory.CAT2 -> cat2Drawable
                        ClimbCategory.CAT3 -> cat3Drawable
                        ClimbCategory.CAT4 -> cat4Drawable
                        else -> null
                    }

                    // Draw small icon above the climb segment
                    drawable?.let { d ->
                        val iconSize = 12.dp.toPx().toInt()
                        // The icon is centered 8 dp left of the midpoint, with its bottom 8 dp
                        // above the point.
                        val iconLeft = (cx - iconSize / 2 - 8.dp.toPx()).toInt()
                        val iconTop = (cy - iconSize - 8.dp.toPx()).toInt()
                        d.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize)
                        // The same remembered drawable is reused for every climb of its category,
                        // so its bounds are reset before each draw.
                        d.draw(drawContext.canvas.nativeCanvas)
                    }
                }
            }
        }

        // Draw axes - thinner lines
        drawLine(Color.Gray, Offset(graphLeft, zeroY), Offset(graphRight, zeroY), 1.dp.toPx(), cap = StrokeCap.Round)
        drawLine(Color.Gray, Offset(graphLeft, graphTop), Offset(graphLeft, zeroY), 1.dp.toPx(), cap = StrokeCap.Round)

        // Draw current position line if not finished (thicker line at bottom)
        if (!isFinished) {
            // distance is in meters and currentMaxDistance is in km. For example, 45000 m on a 100
            // km axis gives 0.45 of the width.
            val distProgress = (distance / state.currentMaxDistance / 1000).coerceIn(0f, 1f)
            // The progress bar sits 6 px above the zero line.
            val lineY = zeroY - 6f
            // Draw line without glow/circle around
            drawLine(
                currentColor,
                Offset(graphLeft, lineY),
                Offset(graphLeft + distProgress * graphWidth, lineY),
                3.dp.toPx(),
                cap = StrokeCap.Round
            )

            // Draw a small circle marker at the latest altitude position
            val lastPt = altitudeHistory.lastOrNull()
            if (lastPt != null) {
                val lastDist = lastPt.first
                val lastAlt = lastPt.second
                val markerX = toXPos(lastDist, graphLeft, state, graphWidth)
                val markerY = toYPos(
                    lastAlt.coerceIn(state.currentMinAltitude, state.currentMaxAltitude),
                    state,
                    minY,
                    graphTop,
                    graphHeight
                )
                // Draw an outline (stroke) circle to indicate current position
                val radius = 6.dp.toPx()
                val strokeWidth = 3.dp.toPx()
                // Place the circle slightly above the drawn line so it's visually above
                val markerYAdj = markerY - 20f
                // The marker altitude is clamped to the current range, and the circle is drawn 20
                // px above that point.
                drawCircle(
                    color = currentColor,
                    radius = radius,
                    center = Offset(markerX, markerYAdj),
                    style = Stroke(width = strokeWidth)
                )
            }
        }

        // Draw values
        val textY = zeroY + 15.dp.toPx()
        val paint = drawContext.canvas.nativeCanvas

        // 0 label
        textPaint.textAlign = Paint.Align.LEFT
        // textPaint is shared and its alignment is changed between labels, so it is set before
        // each group of draws.
        paint.drawText("0", graphLeft, textY, textPaint)

        // Max distance
        textPaint.textAlign = Paint.Align.RIGHT
        paint.drawText("%.0f km".format(state.currentMaxDistance), width - padding, textY, textPaint)

        // Scale labels (vertically stacked at top-left, values rounded, unit on separate line)
        textPaint.textAlign = Paint.Align.RIGHT
        // The max altitude label is drawn only when there is a non-empty altitude range.
        if (state.currentMaxAltitude > state.currentMinAltitude) {
            val maxStr = "%.0f".format(state.currentMaxAltitude)
            val margin = 8.dp.toPx()
            val xL = graphLeft - margin
            val yTop = graphTop + 12.dp.toPx()
            paint.drawText(maxStr, xL, yTop, textPaint)
            paint.drawText("m", xL, graphTop + 28.dp.toPx(), textPaint) // new line for unit
        }

        // minimum value (rounded)
        paint.drawText("%.0f".format(minY.toFloat()), graphLeft - 8.dp.toPx(), graphBottom, textPaint)
    }
}

private fun toXPos(distanceM: Float, graphLeft: Float, state: ChartState, graphWidth: Float): Float {
    val distKm = distanceM / 1000f
    val range = state.currentMaxDistance
    // Distance is converted to km to match currentMaxDistance. 50000 m on a 100 km axis lands at
    // half of graphWidth.
    return graphLeft + (distKm / range) * graphWidth
}

// Maps an altitude to a Y coordinate between minY and the current max altitude
private fun toYPos(alt: Float, state: ChartState, minY: Int, graphTop: Float, graphHeight: Float): Float {
    // Keeps the range at least 1 m, so there is no division by zero. With minY 1000 and max 1500,
    // an altitude of 1250 gives ratio 0.5, which is mid-height. Altitudes below minY are pinned to
    // the bottom.
    val maxY = state.currentMaxAltitude.coerceAtLeast(minY + 1f)
    val range = maxY - minY
    if (range <= 0) return graphTop
    val clamped = alt.coerceIn(minY.toFloat(), maxY)
    val ratio = (maxY - clamped) / range
    return graphTop + ratio * graphHeight
}
