package cn.galvadex.aviewer.composes.filePicker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File

/**
 * Breadcrumb-style path navigation bar.
 *
 * Supports both horizontal scroll (show all) and click-to-navigate.
 * The root directory is always shown as the first entry.
 */
@Composable
fun PathNavigationBar(
    pathStack: List<String>,
    onNavigateToIndex: (index: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Display: "根目录" followed by each path in the stack.
    // Clicking any entry except the last one jumps back to that level.
    val displayNames = listOf("根目录") + pathStack

    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        displayNames.forEachIndexed { index, name ->
            if (index > 0) {
                // The separator comes before each entry after the first, so nothing precedes the
                // root.
                Text(
                    text = " > ",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // Only stack entries are paths; the root label is shown as is. Stack entries show
            // their last segment, e.g. "/sdcard/Music/Rock" shows "Rock".
            val displayName = if (index == 0) name else File(name).name

            Text(
                text = displayName,
                modifier = Modifier
                    .clickable {
                        // The last entry is the current level, so clicking it does nothing
                        if (index != displayNames.lastIndex) {
                            // The index counts the root label, so 0 means the root and any other i
                            // points at pathStack[i - 1]; the receiver must allow for this offset.
                            onNavigateToIndex(index)
                        }
                    }
                    .padding(horizontal = 4.dp),
                color = if (index == displayNames.lastIndex && index > 0) {
                    // The current level is highlighted only when it is below the root; with an
                    // empty stack the root keeps the normal colour.
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
