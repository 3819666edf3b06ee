/*
 * Composable rows and icons for the AI label-and-word panel: close and confirm icons, a title, an
 * empty-state placeholder, one row per prompt item, an expand/collapse toggle, the generate button
 * and the generated log text. The rows hold no state of their own. Selection lives in the
 * SnapshotStateLists passed in, and the expanded and generating flags, along with their callbacks,
 * come from the caller. PromptItemContent hands drawing and toggling to
 * TravelLogAIPanelItemContent, so label and word rows look and behave the same here as anywhere
 * else that class is used.
 */
package cn.galvadex.aviewer.modules.travelLog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonNormal
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.ui.theme.bodyNormal
import cn.galvadex.aviewer.ui.theme.bodySmall
import cn.galvadex.aviewer.ui.theme.labelNormal
import cn.galvadex.aviewer.ui.theme.title8

// Rows and icons of TravelLogAIPanel

@Composable
internal fun DismissIcon() {
    // The close icon is drawn at 18dp and gets a content description, unlike Minicon, so
    // accessibility services can announce it.
    Icon(
        painter = painterResource(R.drawable.close14),
        contentDescription = "关闭",
        modifier = Modifier.size(18.dp)
    )
}

@Composable
internal fun ConfirmIcon() {
    // The confirm icon is drawn at 22dp, slightly larger than the dismiss icon beside it.
    Icon(
        painter = painterResource(R.drawable.check),
        contentDescription = "确定",
        modifier = Modifier.size(22.dp)
    )
}

@Composable
internal fun HeaderItem() {
    // Panel title, padded 8dp above and below and styled with the title8 theme style.
    Text(
        "标签和提示词",
        modifier = Modifier.padding(vertical = 8.dp),
        style = title8()
    )
}

@Composable
internal fun EmptyItem() {
    // Fills the row width and centers the message, with 32dp of vertical padding so the empty
    // state takes up visible space.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        contentAlignment = Alignment.Center
    ) {
        Text("暂无标签和提示词", style = labelNormal())
    }
}

/**
 * One label or word card; a tap toggles it in the selection (see TravelLogAIPanelItemContent).
 */
@Composable
internal fun LazyItemScope.PromptItemContent(
    item: AIPromptItem,
    selectedLabels: SnapshotStateList<TravelLabelEntity>,
    selectedWords: SnapshotStateList<String>,
) {
    // Wraps the single item in a one-element list so the shared renderer can draw it. The renderer
    // is rebuilt only when item or one of the two lists passed in changes.
    val content = remember(item, selectedLabels, selectedWords) {
        TravelLogAIPanelItemContent(listOf(item), selectedLabels, selectedWords)
    }
    // Draws index 0, the only entry in the list built above.
    with(content) { invoke(0) }
}

/**
 * Collapsed, a count of 5 reads "展开更多 (5 个)"; the caller owns the expanded state.
 */
@Composable
internal fun ShowMoreItem(hiddenCount: Int, isExpanded: Boolean, onToggle: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label depends only on isExpanded, so a collapsed row with hiddenCount 0 still reads
        // with a count of 0. A tap anywhere on the text calls onToggle.
        Text(
            text = if (isExpanded) "收起 ↑" else "展开更多 (" + hiddenCount + " 个)",
            modifier = Modifier.clickable(onClick = onToggle),
            style = bodySmall(),
        )
    }
    // Adds 8dp of space after the toggle row in the parent layout.
    Spacer(Modifier.height(8.dp))
}

/**
 * Enabled only when idle and there is something to generate from.
 */
@Composable
internal fun GenerateItem(
    isGenerating: Boolean,
    displayItems: List<AIPromptItem>,
    onGenerate: () -> Unit,
) {
    Spacer(Modifier.height(16.dp))
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // The click handler checks isGenerating again before calling onGenerate, on top of the
        // enabled flag, which also needs displayItems to be non-empty.
        IconButtonNormal(
            iconId = R.drawable.pen,
            text = if (isGenerating) "生成中..." else "生成",
            enabled = !isGenerating && displayItems.isNotEmpty(),
            onClick = {
                if (!isGenerating) {
                    onGenerate()
                }
            },
        )
    }
    // Divider with 16dp of padding above and below, separating the generate row from the log text
    // after it.
    HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))
}

/**
 * Empty content emits nothing.
 */
@Composable
internal fun AiLogItem(aiLogContent: String) {
    // Only emptiness is checked, so whitespace-only content is still shown.
    if (aiLogContent.isNotEmpty()) {
        Text(
            text = aiLogContent,
            modifier = Modifier.padding(bottom = 16.dp),
            style = bodyNormal(),
        )
    }
}
