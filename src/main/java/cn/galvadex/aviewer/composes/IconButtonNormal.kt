/*
 * Wraps a Material3 Button with 8dp rounded corners and colors chosen by selected: primary with
 * onPrimary when selected, surfaceVariant with onSurface otherwise. The content is an optional
 * icon followed by required text; enabled and onClick pass straight to Button.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun IconButtonNormal(
    iconId: Int? = null,
    iconSize: Dp? = null,
    text: String,
    enabled: Boolean = true,
    selected: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(8.dp)
    // Only container and content colors are overridden, so disabled colors keep ButtonDefaults'
    // values.
    val colors = ButtonDefaults.buttonColors(
        containerColor = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
        contentColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
    )
    Button(onClick = onClick, modifier = modifier, enabled = enabled, shape = shape, colors = colors) {
        iconId?.let {
            // The icon is decorative because the text labels the button; its size falls back to
            // 16dp when iconSize is null.
            Icon(
                imageVector = ImageVector.vectorResource(id = iconId),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(iconSize ?: 16.dp),
            )
        }
        Text(text = text)
    }
}
