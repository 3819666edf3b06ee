/*
 * Draws a square tappable item with a 20dp icon stacked above a small label, like a toolbar or
 * navigation entry. The selected flag drives both the selectable semantics and the tint of icon
 * and label, which switch to the primary color. The caller owns the selection state and must flip
 * it in onClick.
 */
package cn.galvadex.aviewer.composes

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.galvadex.aviewer.ui.theme.bodySmall

@Composable
fun VerticalButton(
    title: String,
    @DrawableRes iconRes: Int,
    onClick: () -> Unit,
    selected: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Because size(48.dp) comes before the caller's modifier, a larger size in that modifier is
    // held to 48dp. Selectable is chained last, so the click area and selected semantics cover the
    // whole box.
    Box(
        modifier = Modifier.size(48.dp).then(modifier).selectable(selected, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // contentDescription is null, so the title below is the only text describing this
            // item.
            Icon(
                imageVector = ImageVector.Companion.vectorResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
            )
            Spacer(modifier = Modifier.height(6.dp))
            // The label uses the theme's bodySmall shrunk to 11sp, and its color follows the same
            // selected check as the icon tint, so both switch together.
            Text(
                text = title,
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                style = bodySmall().copy(fontSize = 11.sp)
            )
        }
    }
}
