/*
 * Derives a calendar day cell's text colour, background colour, border width and border colour
 * from its flags. The colour getters are @Composable because they read MaterialTheme.colorScheme,
 * so they can be read only during composition; borderWidth is a plain getter.
 */
package cn.galvadex.aviewer.composes.calendar

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.ui.theme.C115_3
import cn.galvadex.aviewer.ui.theme.C181_3

/**
 * 日期格子的配置信息
 */
data class DayCellConfig(
    val isCurrentMonth: Boolean,
    val isSunday: Boolean,
    val isSaturday: Boolean,
    val isToday: Boolean,
    val hasTracks: Boolean, // 是否有内容
    val trackTypes: List<Int> // 内容类型
) {
    /**
     * 获取文字颜色
     */
    val textColor: Color
        /**
         * Branch order sets priority: a day outside the current month is dimmed even if it is a
         * Sunday or Saturday, and Sunday wins if both flags are set.
         */
        @Composable get() = when {
            !isCurrentMonth -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
            isSunday -> C181_3
            isSaturday -> C115_3
            else -> MaterialTheme.colorScheme.onSurface
        }

    /**
     * 获取背景颜色
     */
    val backgroundColor: Color
        /**
         * An out-of-month day stays transparent even when isToday is true, because that branch is
         * checked first.
         */
        @Composable get() = when {
            !isCurrentMonth -> Color.Transparent
            isToday -> MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)
            else -> MaterialTheme.colorScheme.surface.copy(alpha = 0.7f)
        }

    /**
     * 获取边框宽度
     */
    val borderWidth: Dp
        get() = when {
            isToday -> 1.5.dp
            else -> 0.5.dp
        }

    /**
     * 获取边框颜色
     */
    val borderColor: Color
        @Composable get() = when {
            isToday -> MaterialTheme.colorScheme.primary
            else -> MaterialTheme.colorScheme.outline
        }
}
