/*
 * Computes where poster elements sit and how large they are, turns those numbers into
 * android.graphics.Matrix transforms and bounding boxes, and maps points between a scaled preview
 * and the full poster. Image layout converts dp sizes to pixels with the display density,
 * multiplies them by a shared scale factor and the element's own scale, and places the element's
 * center at the poster center plus a scaled offset. createTransformMatrix and calculateBoundingBox
 * both read posterX/Y from that result as the element's center, not its corner. Text layout and
 * the two point converters take their factor from calculateScaleFactor, so all three treat preview
 * offsets as measured from the poster center. The object holds no state.
 */
package cn.galvadex.aviewer.utils.layout

import android.graphics.Matrix
import android.graphics.RectF
import android.util.DisplayMetrics
import androidx.compose.ui.geometry.Offset

/**
 * 布局计算工具类
 * 用于处理海报元素的位置、尺寸、缩放等计算
 */
object LayoutCalculationUtils {

    /**
     * 计算图片/元素的最终布局参数
     */
    fun calculateElementLayout(params: LayoutCalculationParams): LayoutCalculationResult {
        // Validate parameters
        val displayMetrics = params.displayMetrics ?: throw IllegalArgumentException("DisplayMetrics cannot be null")
        // Density is checked first, then the poster size must be positive, although the image math
        // below does not otherwise read posterWidth or posterHeight.
        if (params.posterWidth <= 0 || params.posterHeight <= 0) {
            throw IllegalArgumentException("Invalid poster dimensions")
        }
        // 元素尺寸由 dp 转为像素
        val elementWidthPx = params.elementWidth.value * displayMetrics.density
        // Example: 100dp at density 3 gives 300px.
        val elementHeightPx = params.elementHeight.value * displayMetrics.density

        // 计算最终尺寸
        val finalWidthPx = elementWidthPx * params.scaleFactor * params.elementScale
        // Example: 300px with scaleFactor 0.5 and elementScale 2 stays 300px.
        val finalHeightPx = elementHeightPx * params.scaleFactor * params.elementScale

        // 计算缩放比例
        val scaleX = if (params.originalBitmapWidth > 0) finalWidthPx / params.originalBitmapWidth else 1f
        // Maps source bitmap pixels to the final size, e.g. 300px from a 600px bitmap gives 0.5;
        // an unknown (zero or negative) bitmap size falls back to 1 instead of dividing by it.
        val scaleY = if (params.originalBitmapHeight > 0) finalHeightPx / params.originalBitmapHeight else 1f

        // 计算海报中心位置
        val centerX = params.posterCenterX
        val centerY = params.posterCenterY

        // 计算最终位置（元素中心点）
        val finalX = centerX + params.elementOffset.x * params.scaleFactor
        // The offset is scaled by scaleFactor but not by elementScale, so resizing an element
        // keeps its center where it is; e.g. center 540, offset 100, scaleFactor 3 gives 840.
        val finalY = centerY + params.elementOffset.y * params.scaleFactor

        // combinedScale is the product of both scales, e.g. 0.5 × 2 = 1; scaleFactor and the
        // poster center pass through unchanged.
        return LayoutCalculationResult(
            scaleX = scaleX,
            scaleY = scaleY,
            combinedScale = params.scaleFactor * params.elementScale,
            posterX = finalX,
            posterY = finalY,
            centerX = centerX,
            centerY = centerY,
            finalWidth = finalWidthPx,
            finalHeight = finalHeightPx,
            scaleFactor = params.scaleFactor,
            posterCenterX = params.posterCenterX,
            posterCenterY = params.posterCenterY
        )
    }

    /**
     * 计算文字元素的布局参数
     * 与图片元素不同，文字不受图片缩放影响，只受海报尺寸和手动缩放影响
     */
    fun calculateTextLayout(
        params: TextLayoutParams,
        posterWidth: Int,
        posterHeight: Int,
        previewWidth: Float,
        previewHeight: Float,
        displayMetrics: DisplayMetrics
    ): TextLayoutResult {
        // 仅基于海报/预览尺寸计算统一缩放系数（不使用图片缩放）
        val unifiedScale = calculateScaleFactor(posterWidth, posterHeight, previewWidth, previewHeight)

        // 统一比例 = 统一缩放系数 × 用户缩放
        val strokeScaleFactor = unifiedScale * params.scale

        // 文字偏移：将偏移量按统一比例换算为海报坐标
        val posterX = posterWidth / 2f + params.offset.x * unifiedScale
        // Offsets here are in preview units, scaled by unifiedScale alone; e.g. a 1080-wide
        // poster, offset 20 and unifiedScale 3 give 540 + 60 = 600.
        val posterY = posterHeight / 2f + params.offset.y * unifiedScale

        // 文本内边距尺寸按比例缩放后转换为像素
        val finalTextPaddingPx = params.textPadding * strokeScaleFactor * displayMetrics.density

        // Arguments are positional: the poster position appears twice, the constant 43 is scaled
        // by the same factor as the padding, and four slots are fixed at zero.
        return TextLayoutResult(
            posterX,
            posterY,
            strokeScaleFactor,
            43f * strokeScaleFactor,
            posterX,
            posterY,
            0f,
            0f,
            0f,
            0f,
            finalTextPaddingPx
        )
    }

    /**
     * Shared by calculateTextLayout and both converters, so they agree on one
     * poster-pixels-per-preview-unit factor.
     */
    private fun calculateScaleFactor(
        posterWidth: Int,
        posterHeight: Int,
        previewWidth: Float,
        previewHeight: Float
    ): Float {
        // Returns 1 when the preview has no size yet. Otherwise the larger ratio lets the whole
        // poster fit the preview: a 1080x1920 poster in a 360x800 preview gives max(3, 2.4) = 3.
        return if (previewWidth <= 0f || previewHeight <= 0f) 1f
        else maxOf(posterWidth.toFloat() / previewWidth, posterHeight.toFloat() / previewHeight)
    }

    /**
     * 创建图片变换矩阵
     */
    fun createTransformMatrix(
        layoutResult: LayoutCalculationResult,
        matrixParams: MatrixTransformParams
    ): Matrix {
        // Each post call applies after the previous ones, so points are scaled, then rotated about
        // the scaled image's center, then moved.
        val matrix = Matrix()

        // 1. 应用缩放
        matrix.postScale(matrixParams.scaleX, matrixParams.scaleY)

        // 2. 如果有旋转，需要处理旋转中心
        if (matrixParams.rotation != 0f) {
            // The pivot is the center of the scaled bitmap, e.g. a 600x400 bitmap at 0.5 pivots at
            // (150, 100).
            val scaledWidth = matrixParams.originalWidth * matrixParams.scaleX
            val scaledHeight = matrixParams.originalHeight * matrixParams.scaleY

            // 将旋转中心移到原点
            matrix.postTranslate(-scaledWidth / 2, -scaledHeight / 2)

            // 应用旋转
            matrix.postRotate(matrixParams.rotation)

            // 将旋转中心移回
            matrix.postTranslate(scaledWidth / 2, scaledHeight / 2)
        }

        // 3. 最后应用位置偏移（posterX/Y 是元素中心，需要减去一半的缩放后尺寸）
        matrix.postTranslate(
            layoutResult.posterX - layoutResult.finalWidth / 2,
            layoutResult.posterY - layoutResult.finalHeight / 2
        )

        return matrix
    }

    /**
     * 创建简单的变换矩阵（用于预览）
     */
    fun createSimpleTransformMatrix(
        scaleX: Float,
        scaleY: Float,
        translateX: Float,
        translateY: Float,
        rotation: Float = 0f,
        pivotX: Float = 0f,
        pivotY: Float = 0f
    ): Matrix {
        val matrix = Matrix()

        // Unlike createTransformMatrix, rotation comes first here about a pivot in the element's
        // unscaled coordinates, then scale, then translation.
        if (rotation != 0f) {
            matrix.postRotate(rotation, pivotX, pivotY)
        }
        matrix.postScale(scaleX, scaleY)
        matrix.postTranslate(translateX, translateY)

        return matrix
    }

    /**
     * 计算元素的边界框（处理旋转）
     */
    fun calculateBoundingBox(
        layoutResult: LayoutCalculationResult,
        rotation: Float = 0f
    ): RectF {
        // posterX/Y 是元素中心点，需要减去一半尺寸得到左上角
        val left = layoutResult.posterX - layoutResult.finalWidth / 2
        // Example: center (540, 960) and size 300x200 give left 390, top 860.
        val top = layoutResult.posterY - layoutResult.finalHeight / 2
        val right = left + layoutResult.finalWidth
        val bottom = top + layoutResult.finalHeight

        val rect = RectF(left, top, right, bottom)

        // Without rotation the axis-aligned rectangle is already the answer; otherwise its corners
        // are rotated about the element center.
        if (rotation == 0f) {
            return rect
        }

        // 计算旋转后的边界框
        return calculateRotatedBoundingBox(rect, rotation, layoutResult.posterX, layoutResult.posterY)
    }

    /**
     * 计算旋转后的边界框
     */
    private fun calculateRotatedBoundingBox(
        rect: RectF,
        rotation: Float,
        centerX: Float,
        centerY: Float
    ): RectF {
        val matrix = Matrix()
        matrix.postRotate(rotation, centerX, centerY)

        val corners = floatArrayOf(
            rect.left, rect.top,     // 左上
            rect.right, rect.top,    // 右上
            rect.right, rect.bottom, // 右下
            rect.left, rect.bottom   // 左下
        )

        // mapPoints rewrites the array in place as x,y pairs.
        matrix.mapPoints(corners)

        var minX = corners[0]
        var maxX = corners[0]
        var minY = corners[1]
        var maxY = corners[1]

        // The first corner seeds the bounds; indices 2, 4 and 6 cover the other three. A 300x200
        // box rotated 90° yields a 200x300 box with the same center.
        for (i in 2 until 8 step 2) {
            minX = minOf(minX, corners[i])
            maxX = maxOf(maxX, corners[i])
            minY = minOf(minY, corners[i + 1])
            maxY = maxOf(maxY, corners[i + 1])
        }

        return RectF(minX, minY, maxX, maxY)
    }

    /**
     * 坐标转换：从预览坐标到海报坐标
     */
    fun convertPreviewToPoster(
        previewPoint: Offset,
        posterWidth: Int,
        posterHeight: Int,
        previewWidth: Float,
        previewHeight: Float
    ): Offset {
        // Example: a 1080x1920 poster in a 360x800 preview gives factor 3, so preview point (10,
        // -20) maps to (570, 900).
        val scaleFactor = calculateScaleFactor(posterWidth, posterHeight, previewWidth, previewHeight)
        val posterCenterX = posterWidth / 2f
        val posterCenterY = posterHeight / 2f

        // 坐标转换公式：海报坐标 = 海报中心 + (预览坐标 * 缩放因子)
        val posterX = posterCenterX + previewPoint.x * scaleFactor
        val posterY = posterCenterY + previewPoint.y * scaleFactor
        return Offset(posterX, posterY)
    }

    /**
     * 坐标转换：从海报坐标到预览坐标
     */
    fun convertPosterToPreview(
        posterPoint: Offset,
        posterWidth: Int,
        posterHeight: Int,
        previewWidth: Float,
        previewHeight: Float
    ): Offset {
        val scaleFactor = calculateScaleFactor(posterWidth, posterHeight, previewWidth, previewHeight)
        val posterCenterX = posterWidth / 2f
        val posterCenterY = posterHeight / 2f

        // 坐标转换公式：预览坐标 = (海报坐标 - 海报中心) / 缩放因子
        val previewX = (posterPoint.x - posterCenterX) / scaleFactor
        val previewY = (posterPoint.y - posterCenterY) / scaleFactor
        return Offset(previewX, previewY)
    }

    /**
     * 计算元素在网格中的初始位置
     */
    fun calculateInitialPosition(
        elementIndex: Int,
        totalElements: Int,
        posterWidth: Int,
        posterHeight: Int,
        elementWidth: Float,
        elementHeight: Float
    ): Offset {
        // Elements fill three columns left to right inside a 50px margin on each side, 100px per
        // axis in total.
        val cols = 3 // 固定3列
        val rows = (totalElements + cols - 1) / cols // 向上取整

        val col = elementIndex % cols
        val row = elementIndex / cols

        // 计算每个网格单元的大小
        val cellWidth = (posterWidth - 100f) / cols
        // Example: element 4 of 7 on a 1050x1000 poster gives 3 rows, column 1, row 1, and cells
        // of 316.67 x 300.
        val cellHeight = (posterHeight - 100f) / rows

        // 计算元素左上角位置（在网格单元内居中）
        val x = col * cellWidth + 50 + (cellWidth - elementWidth) / 2
        // A 100x100 element in that cell lands at (475, 450); an element larger than its cell gets
        // a negative centering term and spills out evenly on both sides.
        val y = row * cellHeight + 50 + (cellHeight - elementHeight) / 2

        return Offset(x, y)
    }

}
