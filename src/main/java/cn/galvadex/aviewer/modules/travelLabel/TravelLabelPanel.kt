/*
 * Shows a full-screen panel that lists the travel labels of one track. From it the user can select
 * labels in bulk and delete them, or open an editor overlay for a single label. Labels are loaded
 * through the view model whenever trackId changes, and its isLoading and travelLabels flows are
 * read as Compose state so the panel redraws when they emit. Remembered local state holds the
 * selection mode, the set of selected UUIDs and the label being edited; taps, long presses and the
 * header buttons move between these states. Each deleted id goes to the view model and, as a
 * deleteLabel command, to the optional WebView.
 */
package cn.galvadex.aviewer.modules.travelLabel

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.MarkPanel
import cn.galvadex.aviewer.composes.ShowLoading
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.utils.sendCommandToWebView
import java.util.UUID

/**
 * The webView may be null. It is handed unchanged to sendCommandToWebView and MarkPanel. onDismiss
 * runs when the close button is tapped outside selection mode, or from the deletion path below.
 */
@Composable
fun TravelLabelPanel(
    trackId: String,
    webView: WebView? = null,
    travelLabelViewModel : TravelLabelViewModel = hiltViewModel(),
    onDismiss: () -> Unit
) {
    // While this is true, only the loading indicator is drawn. The header, the list and the delete
    // controls are hidden until it turns false.
    val isLoading by travelLabelViewModel.isLoading.collectAsState()
    val trackLabels by travelLabelViewModel.travelLabels.collectAsState()
    var showEditDialog by remember { mutableStateOf(false) }
    var editLabel: TravelLabelEntity? by remember { mutableStateOf(null) }
    var isSelectionMode by remember { mutableStateOf(false) }
    // A snapshot-observable set, so add, remove and clear recompose the cards and the header. It
    // stores UUIDs rather than entities, so a selection still matches a label after the list
    // re-emits, as long as the uuid is present.
    val selectedLabelIds = remember { mutableStateSetOf<UUID>() }
    // Wrapping the size in derivedStateOf lets readers of selectionCount recompose only when the
    // number of selected ids changes, not on every set mutation.
    val selectionCount by remember { derivedStateOf { selectedLabelIds.size } }

    // The effect is keyed on trackId. Recomposing with the same trackId does not reload, while a
    // new trackId cancels the old effect and loads again.
    LaunchedEffect(trackId) { travelLabelViewModel.loadEntities(trackId) }

    Surface(modifier = Modifier.fillMaxSize()) {
        // The source is remembered so it survives recomposition. Together with a null indication
        // and an empty handler, touches on the background are consumed without any ripple.
        val source = remember { MutableInteractionSource() }
        // Swallow clicks on the panel background
        Box( modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = {},
            ), contentAlignment = Alignment.TopStart) {


            if (isLoading) {
               ShowLoading()
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        // This button has two roles. In selection mode it leaves the mode and
                        // drops every selected id; otherwise it closes the panel through
                        // onDismiss.
                        IconButton(
                            onClick = {
                                if (isSelectionMode) {
                                    isSelectionMode = false
                                    selectedLabelIds.clear()
                                } else {
                                    onDismiss()
                                } },
                            modifier = Modifier.clip(CircleShape)) {
                                Icon(
                                    imageVector = ImageVector.vectorResource(R.drawable.close14),
                                    contentDescription = if (isSelectionMode) "取消选择" else "关闭",
                                    modifier = Modifier.size(18.dp)
                                )
                            }

                        Spacer(Modifier.weight(1f))
                        // The count appears only while selecting with at least one id chosen. For
                        // example, a long press selects one label, so the header reads 已选择 1 项.
                        if (isSelectionMode && selectionCount > 0)
                            Text(text = "已选择 $selectionCount 项",
                                modifier = Modifier.padding(horizontal = 8.dp)
                            )

                        Row(modifier = Modifier.align(Alignment.CenterVertically), verticalAlignment = Alignment.Top) {
                            if (isSelectionMode) {
                                // The button toggles select-all by comparing counts. With 3 labels
                                // and 3 selected ids it clears the set; with 1 of 3 selected it
                                // clears the set and then adds all 3 uuids.
                                IconButton(onClick = {
                                    if (selectedLabelIds.size == trackLabels.size) {
                                        selectedLabelIds.clear()
                                    } else {
                                        selectedLabelIds.clear()
                                        trackLabels.forEach { selectedLabelIds.add(it.uuid) }
                                    }
                                }, modifier = Modifier.clip(CircleShape)) {
                                    // The icon and its description use the same size comparison as
                                    // the click handler, so they always show the action the next
                                    // tap will perform.
                                    Icon(
                                        imageVector = if (selectedLabelIds.size == trackLabels.size) ImageVector.vectorResource(R.drawable.selectall) else ImageVector.vectorResource(
                                            R.drawable.select1
                                        ),
                                        contentDescription = if (selectedLabelIds.size == trackLabels.size) "取消全选" else "全选",
                                        modifier = Modifier.size(18.dp)
                                    )
                                }
                            }
                            // The delete button exists only in selection mode and only when there
                            // is at least one label to delete.
                            if (trackLabels.isNotEmpty() && isSelectionMode) {
                                // For each id, the label is deleted through the view model, and
                                // the same uuid is sent to the WebView as the JSON body
                                // {"id":"<uuid>"}. Afterwards selection mode ends and the set is
                                // cleared.
                                fun deleteLabels(labelIds: Set<UUID>) {
                                    labelIds.forEach { labelId ->
                                        travelLabelViewModel.deleteEntity(labelId)
                                        sendCommandToWebView(webView, "deleteLabel", """{"id":"$labelId"}""")
                                    }
                                    isSelectionMode = false
                                    selectedLabelIds.clear()
                                    if (trackLabels.isEmpty()) onDismiss()
                                }

                                IconButton(
                                    onClick = {
                                        deleteLabels(selectedLabelIds)
                                    }, modifier = Modifier.clip(CircleShape)
                                ) {
                                    Icon(
                                        imageVector = ImageVector.vectorResource(R.drawable.bin),
                                        contentDescription = "删除"
                                    )
                                }
                            }

                        }
                    }
                    // The list fills the space left under the header row and is inset by 16dp on
                    // each side.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp)
                    ) {
                        // When there are no labels, a single placeholder item is shown. It takes
                        // 80% of the list's height so that its centered message sits roughly in
                        // the middle of the panel.
                        if (trackLabels.isEmpty()) {
                            item {
                                Box( modifier = Modifier
                                    .fillMaxWidth()
                                    .fillParentMaxHeight(0.8f),
                                    contentAlignment = Alignment.Center) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Minicon(R.drawable.mapmax36)
                                        Text(
                                            text = "在此次行程中还没有标记哦~",
                                            style = MaterialTheme.typography.titleMedium,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                        Text(
                                            text = "开始行程，让照片底图记录您的行程吧.",
                                            style = MaterialTheme.typography.bodySmall,
                                            modifier = Modifier.padding(vertical = 16.dp)
                                        )
                                    }
                                }
                            }
                        } else {
                            // Items are keyed by uuid, so each item's composition follows its
                            // label rather than its position when labels are removed or reordered.
                            itemsIndexed(trackLabels, key = { _, item -> item.uuid }) { _, entity ->
                                val isSelected = selectedLabelIds.contains(entity.uuid)
                                TravelLabelCard(
                                    label = entity,
                                    isSelected = isSelected,
                                    isSelectionMode = isSelectionMode,
                                    onClick = {
                                        if (isSelectionMode) {
                                            // In selection mode a tap only toggles this label's
                                            // membership in the set and never opens the editor.
                                            if (selectedLabelIds.contains(entity.uuid)) {
                                                selectedLabelIds.remove(entity.uuid)
                                            } else {
                                                selectedLabelIds.add(entity.uuid)
                                            }
                                        } else {
                                            // Outside selection mode a tap opens the editor. Both
                                            // the entity and the flag must be set, because the
                                            // overlay below checks both.
                                            editLabel = entity
                                            showEditDialog = true
                                        }
                                    },
                                    onLongClick = { label ->
                                        if (!isSelectionMode) isSelectionMode = true
                                        if (!selectedLabelIds.contains(label.uuid)) {
                                            // A long press turns selection mode on and adds the
                                            // label, but never removes it. Long-pressing a label
                                            // that is already selected leaves it selected.
                                            selectedLabelIds.add(label.uuid)
                                        }
                                    }
                                )
                                // The 16dp gap is added after every card, including the last one.
                                Spacer(Modifier.height(16.dp))
                            }
                        }
                    }
                }
            }
            // The overlay is declared after the list inside the same Box, so it draws on top, and
            // its opaque surface background hides the list. Dismissing resets only the flag;
            // editLabel keeps the last entity until another tap replaces it.
            if (showEditDialog && editLabel !== null) {
                Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
                    contentAlignment = Alignment.TopStart) {
                // mapLight is the inverse of the system dark-theme setting, so the editor's map is
                // light exactly when the system theme is light.
                MarkPanel(
                    editLabel,
                    mapLight = !isSystemInDarkTheme(),
                    view = webView,
                    onDismiss = { showEditDialog = false }
                )
                }
            }
        }
    }
}
