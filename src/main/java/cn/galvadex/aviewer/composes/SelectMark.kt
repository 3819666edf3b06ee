/*
 * Draws a selection overlay across the whole area of its parent. When selected is true, it fills
 * that area with a tinted, bordered, clickable box that has a small check badge in the top-start
 * corner. When selected is false, it draws nothing. The caller owns the selected flag and must
 * change it in onClick, because this composable keeps no selection state.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun SelectMark(
    selected: Boolean = false,
    onClick: () -> Unit,
    position: SelectMarkPosition = SelectMarkPosition.TOP_START,
    modifier: Modifier = Modifier
) {
    // Remembered so the same interaction source survives recomposition and is reused by clickable
    // below.
    val source = remember { MutableInteractionSource() }
    // When selected is false no box is composed, so taps on the area are not caught here.
    if (selected) {
        Box(
            modifier // 填满父布局，便于 fillMaxSize 的子覆盖容器使用
                .fillMaxSize()
                // 半透明主色，视觉不刺眼
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.2f))
                // 边框用更明显的主色
                .border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(6.dp))
                // 整个图片区域均可点击以切换选中
                .clickable(
                    interactionSource = source,
                    indication = null, // 无波纹更干净
                    onClick = onClick
                ),
            contentAlignment = Alignment.TopStart // 悬浮于左上角
        ) {
            // Insets the badge 1dp from the overlay edge, so it sits partly over the 2dp border.
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(1.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The clip comes before the background, so the primary fill is only a 10dp circle
                // behind the black check.
                Icon(
                    Icons.Filled.Check,
                    contentDescription = "已选中",
                    modifier = Modifier.size(10.dp).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary),
                    tint = Color.Black
                )
            }
        }
    }
}
