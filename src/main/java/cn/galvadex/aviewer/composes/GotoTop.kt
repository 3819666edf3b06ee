/*
 * Floating button that jumps a LazyList back to its first item, running the scroll in a coroutine
 * scope tied to the composition.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun GotoTop(listState: LazyListState, modifier: Modifier = Modifier) {
    // The scope survives recomposition and is cancelled when the button leaves composition, which
    // also stops any scroll still pending.
    val coroutineScope = rememberCoroutineScope()
    FloatingActionButton(
        onClick = {
            coroutineScope.launch {
                // scrollToItem is a suspend call that jumps at once, without animation, to index 0
                // at offset 0.
                listState.scrollToItem(0, 0)
            }
        },
        modifier = modifier.padding(bottom = 40.dp),
        containerColor = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Icon(
            imageVector = Icons.Filled.KeyboardArrowUp,
            contentDescription = "Go to top"
        )
    }
}
