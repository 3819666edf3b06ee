/*
 * Matches labels whose uuid equals that of the wrapped item's label. The item must be a LabelItem,
 * or the cast throws.
 */
package cn.galvadex.aviewer.modules.travelLog

import cn.galvadex.aviewer.data.entities.TravelLabelEntity

internal class LabelMatchesItem(private val item: AIPromptItem) : (TravelLabelEntity) -> Boolean {
  override fun invoke(it: TravelLabelEntity): Boolean {
    return it.uuid == (item as AIPromptItem.LabelItem).label.uuid
  }
}
