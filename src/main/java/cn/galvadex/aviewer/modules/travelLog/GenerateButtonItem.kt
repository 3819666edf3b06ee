/*
 * Renders a right-aligned generate button between a spacer and a divider. Two shared states drive
 * it: generating, which a click sets to true to start a run, and displayItems, whose emptiness
 * disables the button. This item never sets generating back to false.
 */
package cn.galvadex.aviewer.modules.travelLog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonNormal

internal class GenerateButtonItem(
  private val generating: MutableState<Boolean>,
  private val displayItems: State<List<AIPromptItem>>,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(itemScope: LazyItemScope) {
    Spacer(Modifier.height(16.dp))
    // Generation is only possible when idle and there is something to generate from
    val enabled: Boolean = !generating.value && displayItems.value.isNotEmpty()
    // The label follows only generating, so an empty list shows the idle label on a disabled
    // button.
    val label: String = if (generating.value) "生成中..." else "生成"
    Box(
      modifier = Modifier.fillMaxWidth(),
      contentAlignment = Alignment.CenterEnd,
    ) {
      IconButtonNormal(
        iconId = R.drawable.pen,
        text = label,
        enabled = enabled,
        onClick = {
          if (!generating.value) {
            generating.value = true
          }
        },
      )
    }
    HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))
  }
}
