/*
 * Renders a centred, clickable label that flips a caller-owned expanded flag, followed by a fixed
 * 8dp gap. remainingCount is fixed when the item is built, so showing a different count takes a
 * new instance.
 */
package cn.galvadex.aviewer.modules.travelLog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.ui.theme.bodySmall

internal class ExpandToggleItem(
  private val remainingCount: Int,
  private val expanded: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(itemScope: LazyItemScope) {
    Box(
      modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
      contentAlignment = Alignment.Center,
    ) {
      Text(
        text = if (expanded.value) "收起 ↑" else "展开更多 (" + remainingCount + " 个)",
        modifier =
          Modifier.clickable(
            onClick = { expanded.value = !expanded.value }
          ),
        style = bodySmall(),
      )
    }
    // The gap sits outside the padded box, so the space below the label is always 8dp of padding
    // plus 8dp of spacer.
    Spacer(Modifier.height(8.dp))
  }
}
