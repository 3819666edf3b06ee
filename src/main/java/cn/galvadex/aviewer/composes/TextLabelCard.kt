/*
 * Draws a full-width card with rounded corners that holds a text label and, when a delete callback
 * is given, a small delete icon button at its right end. The card and the button send their clicks
 * to separate callbacks.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.bodyNormal

/**
 * 文本标签卡片
 *
 * @param text 显示文本
 * @param onClick 点击卡片，为 null 时不可点击
 * @param onDelete 删除按钮，为 null 时不显示
 */
@Composable
fun TextLabelCard(
    text: String,
    onClick: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
) {
    // then() adds clickable only when onClick is non-null; otherwise the empty Modifier leaves the
    // card with no click handling and no ripple.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(8.dp)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text all the width left beside the button, so long text wraps
            // instead of pushing the button out of the row.
            Text(
                text = text,
                style = bodyNormal(),
                modifier = Modifier.weight(1f)
            )
            onDelete?.let {
                // The 24dp button holds a 16dp icon and handles its own taps, separately from the
                // card's onClick.
                IconButton(onClick = it, modifier = Modifier.size(24.dp)) {
                    Icon(
                        painter = painterResource(id = R.drawable.delete20),
                        contentDescription = "删除",
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }
}
