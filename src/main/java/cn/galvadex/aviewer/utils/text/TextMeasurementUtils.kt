/*
 * Measures strings with an Android Paint and turns the results into sizes and draw coordinates for
 * a key/value text pair. It also builds the Paint objects used for text, outlines and backgrounds.
 * measureKeyValueLayout measures each string through measureTextSize and adds the two sizes
 * together according to the layout direction. The two position helpers then place one string
 * inside a content box according to its alignment. No state is held, so calls can come in any
 * order, but positions come from the Paint passed in, so its text size and style must be set
 * before measuring.
 */
package cn.galvadex.aviewer.utils.text

import android.graphics.Paint
import android.graphics.Rect

import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import cn.galvadex.aviewer.composes.text.KeyValueTextAlign
import cn.galvadex.aviewer.composes.text.LayoutDirection

import kotlin.math.max

/**
 * 文本绘制工具类（基于Android Paint）
 * 提供文本测量和布局计算功能
 */
object TextMeasurementUtils {

    /**
     * 测量文本尺寸
     */
    fun measureTextSize(text: String, paint: Paint): TextSize {
        // getTextBounds gives the tight box around the drawn glyphs, so this width can be smaller
        // than the measureText advance used for horizontal placement; an empty string gives a zero
        // box.
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)

        // Paint reports ascent as a negative distance above the baseline, so it is negated here to
        // store a positive value.
        return TextSize(
            width = bounds.width().toFloat(),
            height = bounds.height().toFloat(),
            ascent = -paint.fontMetrics.ascent,
            descent = paint.fontMetrics.descent,
            leading = paint.fontMetrics.leading
        )
    }

    /**
     * 测量Key-Value组合文本
     */
    fun measureKeyValueLayout(
        key: String,
        value: String,
        keyPaint: Paint,
        valuePaint: Paint,
        layoutDirection: LayoutDirection,
        interval: Float = 10f
    ): KeyValueLayoutSize {
        val keySize = measureTextSize(key, keyPaint)
        val valueSize = measureTextSize(value, valuePaint)

        // The interval is added once, only along the stacking axis. Example: key 40x12, value
        // 60x14, interval 10 gives 110x14 horizontally and 60x36 vertically. KEY_VALUE versus
        // VALUE_KEY order never changes the size.
        return when (layoutDirection) {
            LayoutDirection.Horizontal_KEY_VALUE,
            LayoutDirection.Horizontal_VALUE_KEY -> {
                val totalWidth = keySize.width + valueSize.width + interval
                val totalHeight = max(keySize.height, valueSize.height)
                KeyValueLayoutSize(totalWidth, totalHeight, keySize, valueSize)
            }

            LayoutDirection.Vertical_KEY_VALUE,
            LayoutDirection.Vertical_VALUE_KEY -> {
                val totalWidth = max(keySize.width, valueSize.width)
                val totalHeight = keySize.height + valueSize.height + interval
                KeyValueLayoutSize(totalWidth, totalHeight, keySize, valueSize)
            }
        }
    }

    /**
     * 计算文本垂直绘制位置
     */
    fun calculateVerticalPosition(
        paint: Paint,
        contentTop: Float,
        contentHeight: Float,
        textAlign: KeyValueTextAlign
    ): Float {
        // The result is a baseline y for Canvas.drawText; ascent is negative, so subtracting it
        // moves the baseline below the top edge.
        val fontMetrics = paint.fontMetrics
        val textHeight = fontMetrics.descent - fontMetrics.ascent

        return when (textAlign) {
            KeyValueTextAlign.top -> contentTop - fontMetrics.ascent
            // Example: contentTop 0, contentHeight 40, ascent -20, descent 5 gives textHeight 25
            // and baseline 0 + 7.5 + 20 = 27.5.
            KeyValueTextAlign.center -> contentTop + (contentHeight - textHeight) / 2 - fontMetrics.ascent
            KeyValueTextAlign.bottom -> contentTop + contentHeight - fontMetrics.descent
            // 其他对齐方式按垂直居中处理
            else -> contentTop + (contentHeight - textHeight) / 2 - fontMetrics.ascent
        }
    }

    /**
     * 计算文本水平绘制位置
     */
    fun calculateHorizontalPosition(
        paint: Paint,
        text: String,
        contentLeft: Float,
        contentWidth: Float,
        textAlign: KeyValueTextAlign
    ): Float {
        // This is the advance width, so the returned x is the left edge for the default
        // left-aligned Paint; text wider than the box gets an x left of contentLeft when centered
        // or right-aligned.
        val textWidth = paint.measureText(text)

        return when (textAlign) {
            KeyValueTextAlign.left -> contentLeft
            KeyValueTextAlign.center -> contentLeft + (contentWidth - textWidth) / 2
            KeyValueTextAlign.right -> contentLeft + contentWidth - textWidth
            // 其他对齐方式按水平居中处理
            else -> contentLeft + (contentWidth - textWidth) / 2
        }
    }

    /**
     * 创建文本绘制画笔
     */
    fun createTextPaint(
        color: Int,
        alpha: Float,
        textSize: Float,
        fontWeight: FontWeight = FontWeight.Normal,
        fontStyle: FontStyle = FontStyle.Normal
    ): Paint {
        return Paint().apply {
            this.color = color
            // Alpha is applied after color so it replaces the color's own alpha; 0.5 becomes 127
            // because the value is truncated.
            this.alpha = (alpha * 255).toInt()
            this.textSize = textSize
            this.isAntiAlias = true

            // 设置字体粗细
            when (fontWeight) {
                // Only weight 700 gets fake bold; heavier weights such as W800 are drawn at normal
                // weight.
                FontWeight.W700, FontWeight.Bold -> isFakeBoldText = true
            }

            // 设置字体样式
            when (fontStyle) {
                // A negative skew slants the glyphs to the right to imitate italic.
                FontStyle.Italic -> textSkewX = -0.25f
            }
        }
    }

    /**
     * 创建描边画笔
     */
    fun createStrokePaint(
        color: Int,
        alpha: Float,
        strokeWidth: Float
    ): Paint {
        return Paint().apply {
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth
            this.color = color
            this.alpha = (alpha * 255).toInt()
            this.isAntiAlias = true
        }
    }

    /**
     * 创建背景画笔
     */
    fun createBackgroundPaint(
        color: Int,
        alpha: Float
    ): Paint {
        return Paint().apply {
            style = Paint.Style.FILL
            this.color = color
            this.alpha = (alpha * 255).toInt()
            this.isAntiAlias = true
        }
    }
}
