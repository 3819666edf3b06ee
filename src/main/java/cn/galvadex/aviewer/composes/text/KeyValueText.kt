/*
 * Measures a key string and a value string, derives a pixel canvas size from those sizes plus the
 * style's interval and background padding, and then paints an optional background, an optional
 * border and both texts on one Canvas. KeyValueText drives the flow. calculateLayoutSizePx must
 * run before calculateLayoutOffsets, because alignment is computed against the finished canvas
 * size. Both helpers derive interval and padding the same way, so a change to either formula needs
 * the matching change in the other. Padding counts only when a background style is present.
 */
package cn.galvadex.aviewer.composes.text

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/**
 * 绘制键值对文本。
 *
 * @param key 需要显示的键文本。
 * @param value 需要显示的值文本。
 * @param style 布局和样式配置,包含键/值文本样式、布局方向、间距等。
 * @param modifier 用于修饰组件的 [Modifier]。
 */
@Composable
fun KeyValueText(
    key: String = "",
    value: String = "",
    style: KeyValueStyle,
    modifier: Modifier = Modifier
) {
    val measure = rememberTextMeasurer()
    val density = LocalDensity.current
    // When no value style is given, the value text reuses the key style.
    val valueStyle = style.valueStyle ?: style.keyStyle
    // Measuring happens on every recomposition, and each layout supplies both the size used for
    // the geometry and the glyphs drawn later.
    val keyLayout: TextLayoutResult = measure.measure(key, style.keyStyle)
    val valueLayout: TextLayoutResult = measure.measure(value, valueStyle)

    val layoutSize = calculateLayoutSizePx(
        keySize = keyLayout.size,
        valueSize = valueLayout.size,
        style = style,
        density = density,
    )
    // The Canvas modifier takes dp, so the px size is converted back with the same density that
    // produced it.
    val layoutSizeDp = DpSize(
        width = layoutSize.width.toDp(density),
        height = layoutSize.height.toDp(density)
    )
    val layoutOffsets = calculateLayoutOffsets(
        keySize = keyLayout.size,
        valueSize = valueLayout.size,
        layoutSizePx = layoutSize,
        style = style,
        density = density,
    )
    Box(modifier = modifier) {
        Canvas(
            modifier = Modifier.size(
                width = layoutSizeDp.width,
                height = layoutSizeDp.height
            )
        ) {
            // The background is drawn first and the border second, so the border sits over the
            // fill; both texts are drawn last, on top.
            style.backgroundStyle?.also { drawBackground(it, layoutSize) }
            style.strokeStyle?.also { drawStroke(it, layoutSize) }
            drawText(keyLayout, topLeft = layoutOffsets.keyOffset)
            drawText(valueLayout, topLeft = layoutOffsets.valueOffset)
        }
    }
}

/**
 * 计算最终画布尺寸(单位: px)。
 *
 * @param keySize 键文本的测量尺寸。
 * @param valueSize 值文本的测量尺寸。
 * @param style 键值对展示样式。
 * @param density 当前显示密度，用于 dp 和 px 的转换。
 * @return 画布的完整尺寸。
 */
fun calculateLayoutSizePx(
    keySize: IntSize,
    valueSize: IntSize,
    style: KeyValueStyle,
    density: Density
): Size {
    val interval = with(density) { style.interval.toPx() }
    // The background padding is a plain number treated as dp and converted to px; without a
    // background style it is 0.
    val padding: Float = style.backgroundStyle?.let { with(density) { it.padding.dp.toPx() } } ?: 0f

    return when (style.layoutDirection) {
        // 横向布局：键和值在同一水平线上
        LayoutDirection.Horizontal_KEY_VALUE,
        LayoutDirection.Horizontal_VALUE_KEY -> {
            // An empty key also drops its interval. For example, key width 0, value width 40 and
            // padding 4 give a width of 48.
            Size(
                width = (if (keySize.width > 0) keySize.width + interval else 0f) +
                    valueSize.width + padding * 2,
                height = maxOf(keySize.height, valueSize.height) + padding * 2
            )
        }

        // 纵向布局：键和值在同一垂直线上
        LayoutDirection.Vertical_KEY_VALUE,
        LayoutDirection.Vertical_VALUE_KEY -> {
            // The interval is always added here, even for an empty key. For example, key height
            // 20, value height 30, interval 8 and padding 4 give a height of 66.
            Size(
                width = maxOf(keySize.width, valueSize.width) + padding * 2,
                height = keySize.height + valueSize.height + interval + padding * 2
            )
        }
    }
}

/**
 * 计算键和值在画布中的偏移量(单位: px)。
 *
 * @param keySize 键文本的测量尺寸。
 * @param valueSize 值文本的测量尺寸。
 * @param layoutSizePx 画布的完整尺寸。
 * @param style 键值对展示样式。
 * @param density 当前显示密度，用于 dp 和 px 的转换。
 */
private fun calculateLayoutOffsets(
    keySize: IntSize,
    valueSize: IntSize,
    layoutSizePx: Size,
    style: KeyValueStyle,
    density: Density,
): LayoutOffsets {
    val interval = with(density) { style.interval.toPx() }
    val layoutWidth = layoutSizePx.width
    val layoutHeight = layoutSizePx.height
    val padding: Float = style.backgroundStyle?.let { with(density) { it.padding.dp.toPx() } } ?: 0f

    return when (style.layoutDirection) {
        // 横向布局：键和值在同一水平线上
        LayoutDirection.Horizontal_KEY_VALUE -> {
            // The helper only decides y and returns x = 0, so copy puts the horizontal position in
            // place; the key starts right after the left padding.
            val keyOffset = calculateHorizontalOffset(
                size = keySize,
                layoutHeight = layoutHeight,
                textAlign = style.keyValueTextAlign,
                backgroundPadding = padding,
            ).copy(x = padding)
            // The value starts after the padding, the key width and the interval, or right at the
            // padding when the key width is 0.
            val valueOffset = calculateHorizontalOffset(
                size = valueSize,
                layoutHeight = layoutHeight,
                textAlign = style.keyValueTextAlign,
                backgroundPadding = padding
            ).copy(x = padding + (if (keySize.width > 0) keySize.width + interval else 0f))
            LayoutOffsets(keyOffset = keyOffset, valueOffset = valueOffset)
        }

        // Here the local named keyOffset holds the value's position, placed first at the padding;
        // the result below swaps the names back.
        LayoutDirection.Horizontal_VALUE_KEY -> {
            val keyOffset = calculateHorizontalOffset(
                size = valueSize,
                layoutHeight = layoutHeight,
                textAlign = style.keyValueTextAlign,
                backgroundPadding = padding,
            ).copy(x = padding)
            val valueOffset = calculateHorizontalOffset(
                size = keySize,
                layoutHeight = layoutHeight,
                textAlign = style.keyValueTextAlign,
                backgroundPadding = padding,
            ).copy(x = padding + valueSize.width + interval)
            // Arguments are crossed so that LayoutOffsets.keyOffset receives the key's position,
            // which lies after the value.
            LayoutOffsets(keyOffset = valueOffset, valueOffset = keyOffset)
        }

        // 纵向布局：键和值在同一垂直线上
        LayoutDirection.Vertical_KEY_VALUE -> {
            // The helper supplies x from the alignment; y is overwritten with the stacked
            // position, with the key at the top padding.
            val keyOffset = calculateVerticalOffset(
                size = keySize,
                layoutWidth = layoutWidth,
                textAlign = style.keyValueTextAlign,
                backgroundPadding = padding,
            ).copy(y = padding)
            val valueOffset = calculateVerticalOffset(
                size = valueSize,
                layoutWidth = layoutWidth,
                textAlign = style.keyValueTextAlign,
                backgroundPadding = padding,
            ).copy(y = padding + keySize.height + interval)
            LayoutOffsets(keyOffset = keyOffset, valueOffset = valueOffset)
        }

        // This uses the same crossed naming as the reversed horizontal case, with the value
        // stacked on top.
        LayoutDirection.Vertical_VALUE_KEY -> {
            val keyOffset = calculateVerticalOffset(
                size = valueSize,
                layoutWidth = layoutWidth,
                textAlign = style.keyValueTextAlign,
                backgroundPadding = padding,
            ).copy(y = padding)
            val valueOffset = calculateVerticalOffset(
                size = keySize,
                layoutWidth = layoutWidth,
                textAlign = style.keyValueTextAlign,
                backgroundPadding = padding,
            ).copy(y = padding + valueSize.height + interval)
            LayoutOffsets(keyOffset = valueOffset, valueOffset = keyOffset)
        }
    }
}

/**
 * 计算单行键/值文本在横向布局中的起始坐标(单位: px)。
 *
 * @param size 文本测量尺寸。
 * @param layoutHeight 画布高度。
 * @param textAlign 文本在自身纵向区域的对齐方式。
 * @param backgroundPadding 背景内边距。
 */
private fun calculateHorizontalOffset(
    size: IntSize,
    layoutHeight: Float,
    textAlign: KeyValueTextAlign,
    backgroundPadding: Float
): Offset {
    // This is the height inside the padding. For example, height 60, padding 4 and text height 20
    // give a centered y of 4 + (52 - 20) / 2 = 20.
    val availableHeight = (layoutHeight - 2 * backgroundPadding)
    // Only top, bottom and center are distinguished; any other alignment, such as left or right,
    // centers the text vertically.
    return when (textAlign) {
        KeyValueTextAlign.top -> Offset(
            x = 0f,
            y = backgroundPadding
        )

        KeyValueTextAlign.bottom -> Offset(
            x = 0f,
            y = backgroundPadding + availableHeight - size.height
        )

        KeyValueTextAlign.center -> Offset(
            x = 0f,
            y = backgroundPadding + (availableHeight - size.height) / 2
        )

        else -> Offset(
            x = 0f,
            y = backgroundPadding + (availableHeight - size.height) / 2
        )
    }
}

/**
 * 计算单行键/值文本在纵向布局中的起始坐标(单位: px)。
 *
 * @param size 文本测量尺寸。
 * @param layoutWidth 画布宽度。
 * @param textAlign 文本在自身横向区域的对齐方式。
 * @param backgroundPadding 背景内边距。
 */
private fun calculateVerticalOffset(
    size: IntSize,
    layoutWidth: Float,
    textAlign: KeyValueTextAlign,
    backgroundPadding: Float
): Offset {
    val availableWidth = (layoutWidth - 2 * backgroundPadding)
    // Only left, right and center are distinguished; other alignments center the text. For
    // example, width 100, padding 4 and text width 40 give a right-aligned x of 4 + 92 - 40 = 56.
    return when (textAlign) {
        KeyValueTextAlign.center -> Offset(
            x = backgroundPadding + (availableWidth - size.width) / 2,
            y = 0f
        )

        KeyValueTextAlign.left -> Offset(
            x = backgroundPadding,
            y = 0f
        )

        KeyValueTextAlign.right -> Offset(
            x = backgroundPadding + availableWidth - size.width,
            y = 0f
        )

        else -> Offset(
            x = backgroundPadding + (availableWidth - size.width) / 2,
            y = 0f
        )
    }
}

/**
 * 绘制背景样式。
 */
private fun DrawScope.drawBackground(
    backgroundStyle: BackgroundStyle,
    layoutSizePx: Size
) {
    val backgroundRect = Rect(
        left = 0f,
        top = 0f,
        right = layoutSizePx.width,
        bottom = layoutSizePx.height
    )
    // An opacity at or below zero becomes fully transparent; positive values pass through
    // unchanged, with no upper clamp.
    val realOpacity = if (backgroundStyle.opacity > 0f) backgroundStyle.opacity else 0f
    // The fill covers the whole canvas, padding included.
    drawRect(
        color = backgroundStyle.color.copy(alpha = realOpacity),
        topLeft = Offset(backgroundRect.left, backgroundRect.top),
        size = Size(
            width = backgroundRect.right - backgroundRect.left,
            height = backgroundRect.bottom - backgroundRect.top,
        )
    )
}

/**
 * 绘制边框样式。
 */
private fun DrawScope.drawStroke(
    strokeStyle: StrokeStyle,
    layoutSizePx: Size
) {
    // A zero or negative thickness draws no border at all.
    if (strokeStyle.thickness <= 0f) return
    val layoutWidth = layoutSizePx.width
    val layoutHeight = layoutSizePx.height
    val path = Path()
    val rect = Rect(0f, 0f, layoutWidth, layoutHeight)
    path.addRect(rect)
    // The stroke is centered on the rectangle edge, so half of its width lies outside the canvas
    // bounds.
    drawPath(
        path = path,
        color = strokeStyle.color.copy(alpha = strokeStyle.opacity),
        style = Stroke(
            width = strokeStyle.thickness
        ),
    )
}

/**
 * px 转换为 dp。
 */
private fun Float.toDp(density: Density): Dp = with(density) { this@toDp.toDp() }

/**
 * px 转换为 dp。
 */
private fun Int.toDp(density: Density): Dp = with(density) { this@toDp.toDp() }
