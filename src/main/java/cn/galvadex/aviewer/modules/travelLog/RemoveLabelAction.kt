/*
 * Action that removes every selected label sharing the item's uuid, duplicates included. It edits
 * snapshot state, so readers recompose.
 */
package cn.galvadex.aviewer.modules.travelLog

import androidx.compose.runtime.snapshots.SnapshotStateList

import cn.galvadex.aviewer.data.entities.TravelLabelEntity

internal class RemoveLabelAction(
  private val selectedLabels: SnapshotStateList<TravelLabelEntity>,
  private val item: AIPromptItem,
) : () -> Unit {
  override fun invoke() {
    selectedLabels.removeAll(LabelMatchesItem(item))
  }
}
