/*
 * Composable screen for editing a poster built from one track entity. It asks the view model to
 * build the poster for the track, waits briefly, then marks the preview as initialized, and it
 * shows a loading indicator whenever the view model reports loading. The layout stacks a top
 * action bar, a preview area, a full-screen toggle and a settings area; full-screen mode hides the
 * bar and the settings so the preview fills the space. Settings callbacks only flip local flags,
 * which open an image picker or a track picker as overlays whose results go back to the view
 * model. Export results appear as toasts driven by the view model's message state.
 */
package cn.galvadex.aviewer.modules.poster

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.ShowLoading
import cn.galvadex.aviewer.composes.filePicker.SelectFilePanel
import cn.galvadex.aviewer.composes.trackPicker.PickTrackPanel
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.utils.file.FileType
import kotlinx.coroutines.delay

/**
 * 海报编辑
 */
@Composable
fun PosterPanel(
    trackEntity: TrackEntity,                   // 轨迹实体
    posterViewModel: PosterViewModel = hiltViewModel(),
    onDismiss: () -> Unit                       // 关闭面板
) {

    // 加载状态
    val isLoading by posterViewModel.isLoading.collectAsState()
    // 菜单展示
    var showMenu by remember { mutableStateOf(false) }
    // 是否已初始化
    var isInitialized by remember { mutableStateOf(false) }
    // 是否展示设置海报背景
    var showSetBackgroundImage by remember { mutableStateOf(false) }
    // 是否展示选取轨迹模板
    var showPickTrack by remember { mutableStateOf(false) }
    // 是否全屏
    var isFullScreen by remember { mutableStateOf(false) }
    // 键盘是否可见
    val density = LocalDensity.current
    // The keyboard counts as visible when the IME inset's bottom, in pixels, is above zero.
    // Because the inset is read during composition, the layout recomposes as the keyboard opens or
    // closes.
    val isKeyboardVisible = WindowInsets.ime.getBottom(density) > 0
    // 导出状态
    val exportState by posterViewModel.exportState.collectAsState()
    val exportMessage by posterViewModel.exportMessage.collectAsState()
    val context = LocalContext.current

    // The effect is keyed only on the message, so it reruns when the message value changes; the
    // same message twice in a row shows no second toast. The export state read inside is the value
    // from the composition that launched the effect, and while it is IDLE no toast is shown.
    LaunchedEffect(exportMessage) {
        if (exportState != ExportState.IDLE) {
            Toast.makeText(context, exportMessage, Toast.LENGTH_LONG).show()
        }
    }

    // Keyed on the track's uuid, so a different track starts a new initialization while a new
    // entity with the same uuid does not. The 500 ms delay runs only after initPoster returns, so
    // the preview gets the initialized flag half a second after the poster data is set up.
    LaunchedEffect(trackEntity.uuid) {
        posterViewModel.initPoster(trackEntity)
        delay(500)
        isInitialized = true
    }

    Surface (
        modifier = Modifier.fillMaxSize()
    ) {

        // Any tap on empty space clears showMenu. The null indication and its own interaction
        // source keep the tap free of a ripple.
        Box (
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    showMenu = false
                }
        ) {
            // While loading, only the spinner is drawn and the editor and pickers are absent. A
            // picker flag that is already set stays set, so that picker appears again once loading
            // ends.
            if (isLoading) {
                ShowLoading()
            } else {

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background)
                ) {
                    // 顶部操作栏，全屏时隐藏
                    if (!isFullScreen) {
                        // The close button sits at the start, and the weighted spacer pushes the
                        // save and export buttons to the end of the row.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            IconButton(
                                onClick = { onDismiss() },
                                modifier = Modifier.clip(CircleShape)
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = "关闭"
                                )
                            }

                            Spacer(modifier = Modifier.weight(1f))

                            Row {
                                IconButton(
                                    onClick = { posterViewModel.savePosterAsTemplate() },
                                    modifier = Modifier.clip(CircleShape)
                                ) {
                                    Icon(
                                        imageVector = ImageVector.vectorResource(R.drawable.save),
                                        contentDescription = "保存为模板"
                                    )
                                }

                                // Export runs in the view model, and its outcome comes back
                                // through exportState and exportMessage to the toast effect above.
                                IconButton(
                                    onClick = { posterViewModel.exportPoster() },
                                    modifier = Modifier.clip(CircleShape)
                                ) {
                                    Icon(
                                        imageVector = ImageVector.vectorResource(R.drawable.share),
                                        contentDescription = "导出图片"
                                    )
                                }
                            }
                        }
                    }

                    // The preview and the settings row split the remaining height by weight.
                    // Without the keyboard the ratio is 1.7 to 1, so the preview gets about 63
                    // percent (1.7 of 2.7); with the keyboard it is 1 to 1, giving half each. In
                    // full screen the settings row is gone, so the preview takes all of the
                    // leftover height whatever its weight is. The remember is keyed on keyboard
                    // visibility so the weight is recomputed when it flips.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                            .weight(
                                remember (key1 = isKeyboardVisible) {
                                    if (isKeyboardVisible) 1f else 1.7f
                                }
                            )
                    ) {

                        // Centering the column inside the weighted box keeps the preview
                        // vertically centered as the box grows or shrinks.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.Center)
                        ) {
                            PosterPreview(
                                isInitialized = isInitialized,
                                posterViewModel = posterViewModel
                            )
                        }
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon and its description follow the current mode: the shrink icon
                        // appears while in full screen and the full icon otherwise.
                        IconButton(
                            onClick = { isFullScreen = !isFullScreen },
                            modifier = Modifier
                                .size(32.dp)
                                .clip(CircleShape)
                        ) {
                            Icon(
                                imageVector = ImageVector.vectorResource(
                                    if (isFullScreen) R.drawable.shrink else R.drawable.full
                                ),
                                contentDescription = if (isFullScreen) "缩小" else "放大",
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }

                    if (!isFullScreen) {
                        Row(
                            modifier = Modifier
                                .weight(1f)
                        ) {
                            // The settings callbacks only raise flags. The pickers are drawn later
                            // inside the outer Box, so they render above this column.
                            PosterSetting(
                                trackEntity = trackEntity,
                                posterViewModel = posterViewModel,
                                onSetBackgroundImage = {
                                    showSetBackgroundImage = true
                                },
                                onPickTrack = {
                                    showPickTrack = true
                                },
                            )
                        }
                    }
                }


                // 设置背景
                if (showSetBackgroundImage) {
                    // The picker is limited to a single image. An empty selection passes null as
                    // the background URI, and the flag is cleared after the update so the panel
                    // closes.
                    SelectFilePanel(
                        fileType = FileType.Images,
                        isSingleSelect = true,
                        onSelected = { uris ->
                            posterViewModel.updateBackground(imageUri = uris.firstOrNull())
                            showSetBackgroundImage = false
                        },
                        onDismiss = { showSetBackgroundImage = false }
                    )
                }

                // 选择轨迹模板
                if (showPickTrack) {
                    // The picked track ids are inserted first and the poster is saved second, so
                    // the saved poster already holds the new track elements before the panel
                    // closes.
                    PickTrackPanel(
                        onPick = { trackIds ->
                            posterViewModel.insertTrackElement(trackIds)
                            posterViewModel.savePoster()
                            showPickTrack = false
                        },
                        onDismiss = { showPickTrack = false }
                    )
                }


            }



        }
    }
}
