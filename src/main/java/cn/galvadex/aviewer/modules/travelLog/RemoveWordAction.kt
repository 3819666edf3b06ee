/*
 * Action that removes the first entry equal to the item's word. An absent word is ignored, and the
 * item must be a WordItem.
 */
package cn.galvadex.aviewer.modules.travelLog

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class RemoveWordAction(
  private val selectedWords: SnapshotStateList<String>,
  private val item: AIPromptItem,
) : () -> Unit {
  override fun invoke() {
    selectedWords.remove((item as AIPromptItem.WordItem).word)
  }
}
