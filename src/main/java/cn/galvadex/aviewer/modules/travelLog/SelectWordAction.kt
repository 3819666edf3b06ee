package cn.galvadex.aviewer.modules.travelLog

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class SelectWordAction(
  private val selectedWords: SnapshotStateList<String>,
  private val item: AIPromptItem,
) : () -> Unit {
  override fun invoke() {
    // Toggles the item's word: a selected word is dropped, otherwise it is added back. The cast
    // throws unless item is a WordItem.
    val word = (item as AIPromptItem.WordItem).word
    if (selectedWords.contains(word)) {
      RemoveWordAction(selectedWords, item).invoke()
    } else {
      selectedWords.add(word)
    }
  }
}
