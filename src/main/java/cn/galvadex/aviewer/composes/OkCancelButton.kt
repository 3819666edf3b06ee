/*
 * Draws a full-width row whose two icon buttons sit together at the end edge, cancel first and
 * confirm second. Each button passes its tap straight to the caller's callback. There is no state
 * of its own, so the caller decides what confirm and dismiss do.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun OkCancelButton(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With Arrangement.End, children keep their order, so confirm lands nearest the end edge
        // and an 8dp gap separates it from cancel.
        IconButton(onDismiss) { Icon(Icons.Filled.Close, "Cancel") }
        Spacer(Modifier.width(8.dp))
        IconButton(onConfirm) { Icon(Icons.Filled.Check, "Confirm") }
    }
}
