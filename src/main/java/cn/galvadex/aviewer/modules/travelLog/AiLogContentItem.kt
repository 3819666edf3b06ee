/*
 * Renders the shared AI log text as one lazy-list item, reading the MutableState during
 * composition so the item redraws whenever the text changes.
 */
package cn.galvadex.aviewer.modules.travelLog

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.ui.theme.bodyNormal

internal class AiLogContentItem(private val aiLogContent: MutableState<String>) :
  @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(itemScope: LazyItemScope) {
    // Empty text emits nothing, so the item takes no space and adds no bottom padding.
    if (aiLogContent.value.length > 0) {
      Text(
        text = aiLogContent.value,
        modifier = Modifier.padding(bottom = 16.dp),
        style = bodyNormal(),
      )
    }
  }
}
