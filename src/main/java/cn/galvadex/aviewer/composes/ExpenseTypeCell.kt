/*
 * Draws a fixed 80 by 35 dp rounded cell whose background and content colours come from theme
 * helpers keyed on enabled, selected and dark state; it shows either a tinted icon or the text,
 * and passes taps to onClick only while enabled.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.ui.theme.backgroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.bodySmall
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight

/**
 * 收支类型选择控制组件
 *
 * @param text 显示文本
 * @param iconRes 图标资源，为 0 时显示文本
 * @param selected 是否选中状态
 * @param enabled 是否启用状态
 */
@Composable
fun ExpenseTypeCell(
    text: String = "",
    iconRes: Int = 0,
    selected: Boolean,
    enabled: Boolean,
    isDark: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {

    // 类别标签样式
    val backgroundColor = backgroundColorByThemeOrLight(enabled, selected, isDark)

    // 字体颜色
    val textColor = foregroundColorByThemeOrLight(enabled, selected, isDark)

    // The caller's modifier comes first, so the size, clip and background below are added after
    // it; clipping before background keeps the colour inside the rounded shape.
    Box(
        modifier = modifier
            .width(80.dp)
            .height(35.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A zero iconRes means no icon, so the text is shown; when an icon is given, the text is
        // ignored.
        if (iconRes == 0) {
            Text(
                text = text,
                color = textColor,
                style = bodySmall()
            )
        } else {
            // The icon takes the same textColor the text would use, so both variants share one
            // colour rule.
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = textColor
            )
        }

    }
}
