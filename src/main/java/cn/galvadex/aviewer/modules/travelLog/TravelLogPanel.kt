/*
 * Full-screen Compose panel that shows the travel log of one track and lets the user edit it, copy
 * it to the clipboard or replace it with AI-written text. The view model loads the log by the
 * track's uuid and exposes it as a flow; the panel copies its content into local `log` state, and
 * both the read-only text and the editor show that state. Confirming an edit writes a modified
 * copy of the entity back through the view model, using insert or update depending on
 * `isAutoCreate`. `copyToClipboard` is a plain helper for the copy action.
 */
package cn.galvadex.aviewer.modules.travelLog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.composes.OkCancelButton
import cn.galvadex.aviewer.composes.ShowLoading
import cn.galvadex.aviewer.composes.input.TextBox
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.ui.theme.bodyNormal

@Composable
fun TravelLogPanel(
    trackEntity: TrackEntity,
    model: TravelLogViewModel = hiltViewModel(),
    onDismiss: () -> Unit
) {

    // Local working copy of the log text. It is kept apart from the entity so that typing in the
    // editor does not touch stored data until the user confirms.
    var log by remember {
        mutableStateOf("")
    }
    val isLoading by model.isLoading.collectAsState()
    var showMore by remember { mutableStateOf(false) }
    var editTravelLog by remember { mutableStateOf(false) }
    var showAICreater by remember { mutableStateOf(false) }

    val travelLogEntity by model.travelLogEntity.collectAsState()
    // Runs again each time the view model emits a different entity. Skipping the sync while
    // editing keeps a reload from overwriting unsaved typing. A null entity becomes an empty
    // string.
    LaunchedEffect(travelLogEntity) {
        if (!editTravelLog) {
            log = travelLogEntity?.logContent ?: ""
        }
    }

    // Keyed on the uuid, so data reloads only when the panel is given a different track, not on
    // every recomposition.
    LaunchedEffect(trackEntity.uuid) {
        model.loadData(trackEntity.uuid)
    }

    Surface(
        modifier = Modifier.fillMaxSize()
    ) {
        // Swallows clicks so they don't reach whatever lies beneath the panel.
        val clickBlocker = remember { MutableInteractionSource() }
        Box(
            Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = clickBlocker,
                    indication = null,
                    onClick = {},
                )
        ) {
            // While loading, the spinner replaces everything in the panel, including the toolbar
            // and any open AI panel, because all of those are drawn inside the else branch.
            if (isLoading) {
                ShowLoading()
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IconButton(onClick = { onDismiss() }, modifier = Modifier.clip(CircleShape)) {
                            Icon(Icons.Default.Close, "")
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        // This Box wraps both the more button and the menu so the DropdownMenu
                        // opens anchored to that button.
                        Box(modifier = Modifier.align(Alignment.CenterVertically)) {
                            IconButton(
                                onClick = { showMore = true },
                                modifier = Modifier.clip(CircleShape),
                            ) {
                                Icon(Icons.Default.MoreVert, "")
                            }
                            DropdownMenu(expanded = showMore, onDismissRequest = { showMore = false }) {
                                DropdownMenuItem(
                                    text = { Text(text = "编辑") },
                                    onClick = {
                                        editTravelLog = true
                                        showMore = false
                                    },
                                )
                                // Copies the stored entity content, not `log`, so unsaved edits
                                // are never copied. A null entity or blank content copies nothing
                                // and shows no toast. The menu closes in every case.
                                DropdownMenuItem(
                                    text = { Text(text = "复制") },
                                    onClick = {
                                        val logEntity = travelLogEntity
                                        if (logEntity != null) {
                                            val content = logEntity.logContent
                                            if (!content.isNullOrBlank()) {
                                                copyToClipboard(model.context, content)
                                                Toast.makeText(
                                                    model.context,
                                                    "已复制行程日志。",
                                                    Toast.LENGTH_LONG,
                                                ).show()
                                            }
                                        }
                                        showMore = false
                                    },
                                )
                                // Opens the AI panel. Its result goes into the editor instead of
                                // being saved directly.
                                DropdownMenuItem(
                                    text = { Text(text = "AI创作") },
                                    onClick = {
                                        showAICreater = true
                                        showMore = false
                                    },
                                )
                            }
                        }
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(16.dp),
                    ) {
                        // Edit mode swaps the read-only text for a multi-line editor bound to
                        // `log`, with confirm and cancel buttons below it.
                        if (editTravelLog) {
                            TextBox(
                                label = "记事",
                                value = log,
                                onValueChange = { log = it },
                                singleLine = false,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                            )
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.BottomCenter,
                            ) {
                                // Nothing is written when there is no entity or when the text is
                                // unchanged, but edit mode ends either way. For example, an
                                // auto-created entry holding "A" that is edited to "B" is passed
                                // to `model.insert` as a copy with "B" and `isAutoCreate` set to
                                // false. A non-auto entry goes to `model.update` instead.
                                OkCancelButton(
                                    onConfirm = {
                                        val logEntity = travelLogEntity
                                        if (logEntity != null) {
                                            if (log != logEntity.logContent) {
                                                val newLog = logEntity.copy(
                                                    logContent = log,
                                                    isAutoCreate = false,
                                                )
                                                if (logEntity.isAutoCreate) {
                                                    model.insert(newLog)
                                                } else {
                                                    // After the write, `log` already holds the new text.
                                                    // The effect above will sync it again once the view
                                                    // model emits the saved entity.
                                                    model.update(newLog)
                                                }
                                            }
                                        }
                                        editTravelLog = false
                                    },
                                    onDismiss = {
                                        log = travelLogEntity?.logContent ?: ""
                                        editTravelLog = false
                                    },
                                )
                            }
                        } else {
                            // This shows `log`, not the entity. After a confirm, it displays the
                            // typed text until the next emission replaces it.
                            Text(text = log, style = bodyNormal())
                        }
                    }
                }

                // The AI panel is drawn after the Column inside the same Box, so it stacks on top
                // of the log content. Dismissing it leaves `log` and edit mode unchanged.
                if (showAICreater) {
                    TravelLogAIPanel(trackEntity, onConfirm = {
                        // The AI text goes into the editor, to be saved with OK.
                        log = it
                        editTravelLog = true
                        showAICreater = false
                    }, onDismiss = {
                        showAICreater = false
                    })
                }
            }
        }
    }
}

/**
 * Puts the given text on the system clipboard as a plain-text clip, replacing whatever primary
 * clip was there before. It shows no feedback of its own; the caller handles the toast.
 */
fun copyToClipboard(context: Context, text: String) {
    // The cast assumes CLIPBOARD_SERVICE returns a ClipboardManager.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The first argument is the clip's user-visible label; the second is the copied text.
    val clip = ClipData.newPlainText("行程日志", text)
    clipboard.setPrimaryClip(clip)
}
