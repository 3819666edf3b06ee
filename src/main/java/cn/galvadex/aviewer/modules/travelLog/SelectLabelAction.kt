package cn.galvadex.aviewer.modules.travelLog

import androidx.compose.runtime.snapshots.SnapshotStateList

import cn.galvadex.aviewer.data.entities.TravelLabelEntity

internal class SelectLabelAction(
  private val selectedLabels: SnapshotStateList<TravelLabelEntity>,
  private val item: AIPromptItem,
) : () -> Unit {
  override fun invoke() {
    // Toggles the item's label: a selected label (matched by uuid) is dropped, otherwise it is
    // added back. The cast throws unless item is a LabelItem.
    if (selectedLabels.any(LabelMatchesItem(item))) {
      RemoveLabelAction(selectedLabels, item).invoke()
    } else {
      selectedLabels.add((item as AIPromptItem.LabelItem).label)
    }
  }
}
