/*
 * Shows a full-screen panel for browsing one track's media, either one item at a time or as a
 * thumbnail grid with multi-select, and lets the user add and delete items. The media list and
 * loading flag come from the view model's flows. Local state tracks the shown item and its index,
 * and two effects keep that pair in line with the list as it loads or changes. Every addition or
 * deletion goes to the view model and is also sent to the WebView as a JSON command. The set of
 * selected ids is one instance, shared by the toolbar and the grid.
 */
package cn.galvadex.aviewer.modules.travelMedias

import android.webkit.WebView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.ShowLoading
import cn.galvadex.aviewer.composes.filePicker.SelectFilePanel
import cn.galvadex.aviewer.data.entities.TrackPointEntity
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.utils.file.FileType
import cn.galvadex.aviewer.utils.sendCommandToWebView
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * Composable entry point; media is the item to open first, trackId and trackPoints are only passed
 * on when new media is processed, and onDismiss is called by the close button only when selection
 * mode is off.
 */
@Composable
fun MediaPanel(
    media: TravelMediaEntity? = null,
    webView: WebView? = null,
    travelMediaViewModel: TravelMediaViewModel,
    trackId: String,
    trackPoints: List<List<TrackPointEntity>>,
    onDismiss: () -> Unit
) {
    // Collected as state so the panel recomposes whenever the view model publishes a new list or
    // loading flag.
    val travelMedia by travelMediaViewModel.travelMedia.collectAsState()
    val isLoading by travelMediaViewModel.isLoading.collectAsState()

    // Switches between the grid and the single-item view, and also decides which branch the delete
    // button takes.
    var showThum by remember { mutableStateOf(false) }
    var showFileSelectDialog by remember { mutableStateOf(false) }
    // Seeded from media, but the first effect below sets the real starting item once the list is
    // known.
    var currentMedia by remember { mutableStateOf(media) }
    // Position of currentMedia in travelMedia; the previous and next callbacks step this index, so
    // every writer updates it together with currentMedia.
    var currentIndex by remember { mutableIntStateOf(0) }
    // Only an explicit pick (the initial item or a thumbnail tap) can turn this on; stepping,
    // deleting and closing the player all turn it off.
    var shouldAutoPlayVideo by remember { mutableStateOf(false) }

    // 多选相关状态
    var isSelectionMode by remember { mutableStateOf(false) }
    // An observable set, so adding or removing ids recomposes the count text and the select-all
    // icon.
    val selectedMediaIds = remember {
        mutableStateSetOf<Long>()
    }
    // derivedStateOf makes readers recompose only when the size actually changes, not on every set
    // mutation.
    val selectionCount by remember { derivedStateOf { selectedMediaIds.size } }

    val coroutineScope = rememberCoroutineScope()

    // 包装媒体路径处理回调
    fun handleSelectedMediaPaths(uris: List<android.net.Uri>) {
        // An empty pick does nothing, so no coroutine is started.
        if (uris.isEmpty()) return

        // The callback pushes only a non-empty result to the WebView, wrapped as {"media": ...};
        // if processing saves nothing, the WebView gets no message.
        coroutineScope.launch {
            // 先直接调用异步方法处理并保存媒体
            travelMediaViewModel.processAndSaveMedia(uris, trackId, trackPoints) { result ->
                if (result.isNotEmpty()) {
                    // 转换为WebView可用格式
                    val webViewData = mapOf("media" to travelMediaViewModel.toWebViewMap(result))

                    // 使用Gson转换为JSON字符串
                    val json = Gson().toJson(webViewData)

                    // 推送到WebView
                    sendCommandToWebView(webView, "showMedia", json)
                }
            }
        }
    }

    // 统一管理初始化逻辑
    // The initial pick is applied once per passed media; later list changes keep the shown item.
    var initialized by remember(media) { mutableStateOf(false) }
    // Keyed on the list as well, so an empty first emission waits and the pick happens once items
    // arrive; the flag, keyed on media, stops later list changes from overriding the user's
    // position.
    LaunchedEffect(media, travelMedia) {
        if (initialized || travelMedia.isEmpty()) return@LaunchedEffect
        // Containment and indexOf use entity equality. If media is null or absent, the first item
        // is shown at index 0; for example, with three items and no match, index 0 is chosen and
        // its playability sets autoplay.
        if (media != null && media in travelMedia) {
            currentMedia = media
            currentIndex = travelMedia.indexOf(media)
            shouldAutoPlayVideo = isMediaCanPlay(media)
        } else if (travelMedia.isNotEmpty()) {
            currentMedia = travelMedia.first()
            currentIndex = 0
            shouldAutoPlayVideo = isMediaCanPlay(travelMedia.first())
        }
        initialized = true
    }

    // 处理travelMedia或currentMedia变化
    LaunchedEffect(travelMedia, currentMedia) {
        // 尝试找到当前媒体的新位置
        val newMedia = travelMedia.firstOrNull { it.id == currentMedia?.id }
        // Matching is by id, so a changed copy of the same item replaces currentMedia and its
        // index is refreshed; for example, if the shown item moves from position 3 to 2 after an
        // earlier one is deleted, the index becomes 2.
        if (newMedia != null) {
            currentIndex = travelMedia.indexOf(newMedia)
            // currentMedia is a key of this effect, so writing it restarts the effect; on the next
            // run the item is equal and nothing more is written.
            if (currentMedia != newMedia) {
                currentMedia = newMedia
            }
        } else {
            // 当前媒体不在列表中时调整索引
            currentIndex = when {
                // The shown item is gone, e.g. after deletion. Deleting the last of four items
                // leaves index 4, which is clamped to 3. Deleting index 1 of four keeps index 1,
                // which now holds the next item. An empty list gives lastIndex -1, raised to 0,
                // and getOrNull then yields null.
                currentIndex >= travelMedia.size -> travelMedia.lastIndex
                else -> currentIndex
            }.coerceAtLeast(0)

            currentMedia = travelMedia.getOrNull(currentIndex)
            // A neighbour that slides in after a deletion must not start playing by itself.
            shouldAutoPlayVideo = false // 媒体变化时重置自动播放
        }
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        // The empty click handler with no indication absorbs taps on the panel's empty areas
        // without showing a ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null // 禁用点击涟漪效果
                ) {}
        ) {
            // While loading, the toolbar, the content and the file dialog are all replaced by the
            // spinner.
            if (isLoading) {
                ShowLoading()
            } else {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 顶部工具栏（关闭按钮、全选按钮和删除按钮）
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // In selection mode this button only leaves selection and clears the ids;
                        // the panel closes only from normal mode.
                        IconButton(
                            onClick = {
                                if (isSelectionMode) {
                                    // 取消多选模式
                                    isSelectionMode = false
                                    selectedMediaIds.clear()
                                } else {
                                    onDismiss()
                                }
                            },
                            modifier = Modifier.clip(CircleShape)
                        ) {
                            Icon(
                                imageVector = ImageVector.vectorResource(R.drawable.close14),
                                contentDescription = if (isSelectionMode) "取消选择" else "关闭",
                                modifier = Modifier.size(18.dp)
                            )
                        }

                        // The weighted spacer pushes the count and the action buttons to the
                        // trailing edge.
                        Spacer(modifier = Modifier.weight(1f))

                        // 显示选择数量
                        if (isSelectionMode && selectionCount > 0) {
                            // Shown only in selection mode with at least one id, so an empty
                            // selection shows no count.
                            Text(
                                text = "已选择 $selectionCount 项",
                                modifier = Modifier.padding(horizontal = 8.dp)
                            )
                        }

                        Row(
                            modifier = Modifier.align(Alignment.CenterVertically),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // 全选按钮
                            if (isSelectionMode) {
                                // Selecting everything is judged by comparing sizes. For example,
                                // with 3 of 5 selected a tap selects all 5, and with 5 of 5
                                // selected it clears the set.
                                IconButton(
                                    onClick = {
                                        // 如果已经全选，取消全选；否则全选
                                        if (selectedMediaIds.size == travelMedia.size) {
                                            selectedMediaIds.clear()
                                        } else {
                                            selectedMediaIds.clear()
                                            selectedMediaIds.addAll(travelMedia.map { it.id })
                                        }
                                    },
                                    modifier = Modifier.clip(CircleShape)
                                ) {
                                    // The icon and its description use the same size test as the
                                    // click handler, so they always match the action the next tap
                                    // will take.
                                    Icon(
                                        imageVector = ImageVector.vectorResource(
                                            id = if (selectedMediaIds.size == travelMedia.size) R.drawable.selectall else R.drawable.select1
                                        ),
                                        contentDescription = if (selectedMediaIds.size == travelMedia.size) "取消全选" else "全选",
                                        modifier = Modifier.size(18.dp)
                                    )
                                }
                            }

                            // 删除按钮：大图模式删除当前媒体，否则删除已选媒体
                            IconButton(
                                onClick = {
                                    if (!showThum && !isSelectionMode) {
                                        // Only in the single view outside selection mode; a null
                                        // currentMedia deletes nothing, and the second effect
                                        // picks a neighbour once the list updates.
                                        deleteCurrentMedia(
                                            travelMediaViewModel,
                                            webView,
                                            currentMedia
                                        ) { shouldAutoPlayVideo = false }
                                    } else {
                                        // Taken whenever the grid is shown or selection mode is
                                        // on, even if the single view is visible; each id is
                                        // deleted and sent to the WebView on its own, and an empty
                                        // set deletes nothing.
                                        for (id in selectedMediaIds) {
                                            travelMediaViewModel.deleteEntity(id)
                                            sendCommandToWebView(webView, "deleteLabel", "{\"id\":$id}")
                                        }
                                        // Selection ends after deleting, so the toolbar goes back
                                        // to normal mode.
                                        isSelectionMode = false
                                        selectedMediaIds.clear()
                                    }
                                },
                                modifier = Modifier.clip(CircleShape)
                            ) {
                                Icon(
                                    imageVector = ImageVector.vectorResource(R.drawable.delete4),
                                    contentDescription = "删除当前媒体",
                                    modifier = Modifier.size(18.dp)
                                )
                            }

                            // Toggling the view does not clear the selection or leave selection
                            // mode.
                            IconButton(
                                onClick = { showThum = !showThum },
                                modifier = Modifier.clip(CircleShape)
                            ) {
                                Icon(
                                    imageVector = ImageVector.vectorResource(id = R.drawable.panel),
                                    contentDescription = if (showThum) "显示大图" else "显示缩略图",
                                    modifier = Modifier.size(18.dp)
                                )
                            }

                            IconButton(
                                onClick = {
                                    showFileSelectDialog = true
                                }
                            ) {
                                Icon(
                                    imageVector = ImageVector.vectorResource(id = R.drawable.plus),
                                    contentDescription = "添加媒体",
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                        }
                    }

                    // 主要内容区域
                    Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                        when {
                            // 缩略图模式
                            showThum -> {
                                // The grid gets the same set instance, so its changes reach the
                                // toolbar count and the select-all icon directly.
                                ThumbnailGrid(
                                    medias = travelMedia,
                                    isSelectionMode = isSelectionMode,
                                    selectedMediaIds = selectedMediaIds,
                                    travelMediaViewModel = travelMediaViewModel,
                                    onMediaClick = { media ->
                                        if (isSelectionMode) {
                                            // 多选模式下切换选择状态
                                            if (media.id in selectedMediaIds) {
                                                // A tap in selection mode toggles membership and
                                                // never opens the item.
                                                selectedMediaIds.remove(media.id)
                                            } else {
                                                selectedMediaIds.add(media.id)
                                            }
                                        } else {
                                            // 正常模式下切换到大图模式
                                            currentIndex = travelMedia.indexOf(media)
                                            // The clicked item comes from the same list, so
                                            // indexOf finds it; the index and item are set
                                            // together before the view switches to the single-item
                                            // view.
                                            currentMedia = travelMedia[currentIndex]
                                            showThum = false
                                            shouldAutoPlayVideo = isMediaCanPlay(media)
                                        }
                                    },
                                    onMediaLongClick = { media ->
                                        // 长按进入多选模式
                                        if (!isSelectionMode) {
                                            // A long press enters selection mode and adds the
                                            // item; pressing an item that is already selected
                                            // leaves it selected and does not toggle it off.
                                            isSelectionMode = true
                                        }
                                        if (media.id !in selectedMediaIds) {
                                            selectedMediaIds.add(media.id)
                                        }
                                    }
                                )
                            }
                            // 单个媒体视图
                            else -> {
                                // Receives the possibly null currentMedia and the full list;
                                // navigation here goes only through the callbacks below.
                                SingleMediaView(
                                    media = currentMedia,
                                    mediaList = travelMedia,
                                    shouldAutoPlayVideo = shouldAutoPlayVideo,
                                    travelMediaViewModel = travelMediaViewModel,
                                    onPrevious = {
                                        if (currentIndex > 0) {
                                            // At the first item the call does nothing; each step
                                            // keeps the index and item together and turns autoplay
                                            // off.
                                            currentIndex--
                                            currentMedia = travelMedia[currentIndex]
                                            shouldAutoPlayVideo = false
                                        }
                                    },
                                    onNext = {
                                        if (currentIndex < travelMedia.size - 1) {
                                            // Bounded by the last index, so at the end of the list
                                            // the call does nothing.
                                            currentIndex++
                                            currentMedia = travelMedia[currentIndex]
                                            shouldAutoPlayVideo = false
                                        }
                                    },
                                    onClose = { shouldAutoPlayVideo = false }
                                )
                            }
                        }
                    }
                }

                // 文件选择对话框
                if (showFileSelectDialog) {
                    // onSelected passes the uris on and closes the dialog right away; processing
                    // goes on in the launched coroutine after the dialog is gone.
                    SelectFilePanel(
                        fileType = FileType.Media,
                        isSingleSelect = true,
                        onSelected = { uris ->
                            handleSelectedMediaPaths(uris)
                            showFileSelectDialog = false
                        },
                        onDismiss = { showFileSelectDialog = false }
                    )
                }
            }
        }
    }
}


/**
 * 删除当前媒体的辅助函数
 */
private fun deleteCurrentMedia(
    model: TravelMediaViewModel,
    view: WebView?,
    currentMedia: TravelMediaEntity?,
    onAutoPlayReset: () -> Unit
) {
    // A null item does nothing, not even the autoplay reset. Otherwise autoplay is reset first,
    // the entity is deleted, and the WebView is told by a JSON built from the numeric id; for
    // example, id 42 gives {"id":42}.
    currentMedia?.let { current ->
        onAutoPlayReset()
        model.deleteEntity(current.id)
        // 发送删除指令到WebView
        sendCommandToWebView(view, "deleteLabel", "{\"id\":${current.id}}")
    }
}
