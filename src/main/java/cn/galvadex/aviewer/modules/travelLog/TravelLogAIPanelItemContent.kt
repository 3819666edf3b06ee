/*
 * Shows one row of an AI prompt list inside a lazy list. The item at the given index becomes a
 * clickable text card holding either a label's content or a plain word, followed by 8dp of
 * spacing. The selected-label and selected-word lists are handed, with the item, to the click
 * action for that card.
 */
package cn.galvadex.aviewer.modules.travelLog

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.composes.TextLabelCard
import cn.galvadex.aviewer.data.entities.TravelLabelEntity

class TravelLogAIPanelItemContent(
    val items: List<AIPromptItem>,
    val selectedLabels: SnapshotStateList<TravelLabelEntity>,
    val selectedWords: SnapshotStateList<String>,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must fall within items; an out-of-range index throws.
        when (val item = items[index]) {
            is AIPromptItem.LabelItem -> {
                TextLabelCard(
                    text = item.label.content,
                    onClick = remember(item) {
                        // Keyed on item, so the action object is rebuilt only when this row's item
                        // changes, not on every recomposition.
                        SelectLabelAction(selectedLabels, item)
                    }
                )
            }

            is AIPromptItem.WordItem -> {
                TextLabelCard(
                    text = item.word,
                    onClick = remember(item) {
                        SelectWordAction(selectedWords, item)
                    }
                )
            }

        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}
