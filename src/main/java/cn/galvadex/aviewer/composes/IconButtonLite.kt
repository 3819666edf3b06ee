/*
 * Draws a compact, borderless toggle-style control: a Box that handles selection clicks with no
 * ripple, wrapping a padded row of an optional small vector icon and optional small text. The
 * selected flag drives the background (the caller's containerColor, otherwise transparent) and
 * switches the icon and text tint from onSurface to primary. With both iconId and text null, only
 * an empty 8dp-padded row remains clickable.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.ui.theme.bodySmall

@Composable
fun IconButtonLite(
    iconId: Int? = null, text: String? = null,
    onClick: () -> Unit,
    selected: Boolean = false,
    containerColor: Color = Color.Transparent,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same source survives recomposition; paired with indication = null below,
    // presses show no visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    // The caller's modifier comes first in the chain, so the background and click target take
    // whatever bounds it sets.
    Box(
        modifier = modifier
            .background(color = if (selected) containerColor else Color.Transparent)
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon borrows text as its content description, so an icon-only button has none.
            iconId?.let {
                Icon(
                    imageVector = ImageVector.vectorResource(id = iconId),
                    contentDescription = text,
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(12.dp),
                    tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                )
            }
            text?.let {
                Text(
                    text = text,
                    color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    style = bodySmall(),
                )
            }
        }
    }
}
