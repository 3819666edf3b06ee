/*
 * Renders the track list screen from state that the caller owns and passes in as State and
 * MutableState holders. A search row with three tab buttons sets selectedTab, which picks a
 * thumbnail grid, a list or a calendar for the weighted area. An import-progress overlay, a
 * multi-select action bar and a go-to-top button are drawn over that area inside the same Box.
 * Four dialogs are declared after the Box: rename, file selection, batch-import naming and
 * motion-type picking. Batch import runs in a fixed order: the file dialog gets the shared
 * selectedUris and the naming dialog's flag, then the naming dialog launches the import and closes
 * both.
 */
package cn.galvadex.aviewer.modules.tracks

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController

import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.GotoTop
import cn.galvadex.aviewer.composes.IconButtonNormal
import cn.galvadex.aviewer.composes.ShowLoading
import cn.galvadex.aviewer.composes.calendar.Calendar
import cn.galvadex.aviewer.composes.input.SearchBar
import cn.galvadex.aviewer.composes.trackPicker.TrackThumGrid
import cn.galvadex.aviewer.config.TrackScreenRoute
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.modules.addTrack.MotionTypePickerDialog
import cn.galvadex.aviewer.utils.navGo

import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import cn.galvadex.aviewer.modules.tracks.importMultipleTracks as importTracksInBatch

/**
 * 轨迹列表页面的主体内容
 * - 顶部搜索栏与标签切换按钮
 * - 按当前标签显示缩略图、列表或日历
 * - 导入进度遮罩、多选操作栏、回到顶部按钮以及各类弹窗
 */
@Composable
internal fun TrackListScreenContent(
    innerPadding: PaddingValues,
    viewModel: TrackListViewModel,
    navController: NavController,
    selectedTabState: MutableIntState,
    isLoadingState: State<Boolean>,
    listState: LazyListState,                       // 列表滚动状态
    thumbListState: LazyListState,                  // 轨迹列表Grid滚动状态
    isSelectStateState: State<Boolean>,
    allTracksState: State<List<TrackEntity>>,
    selectedIdsState: State<List<UUID>>,
    importProgressState: State<TrackListViewModel.ImportProgress?>,
    showMoreMenuState: MutableState<Boolean>,
    showRenamePanelState: MutableState<Boolean>,
    showFileSelectDialogState: MutableState<Boolean>,
    selectedUris: SnapshotStateList<Uri>,           // 缓存导入批次
    importTrackConfigVisibleState: MutableState<Boolean>,
    addTrackConfigVisibleState: MutableState<Boolean>
) {
    // Properties delegated with var write back into the caller's MutableState, so tab and dialog
    // changes are seen by the caller and by other composables that share the same holder; the val
    // ones are only read here.
    var selectedTab by selectedTabState                  // 当前激活的标签索引
    val isLoading by isLoadingState                      // 当前是否在加载中
    val isSelectState by isSelectStateState              // 是否处于列表多选模式
    val allTracks by allTracksState
    val selectedIds by selectedIdsState                  // 当前已有哪些item被选中了
    val importProgress by importProgressState            // 批量导入时的进度
    // Declared as val even though the holder is a MutableState, because nothing in this function
    // closes the more menu.
    val showMoreMenu by showMoreMenuState                // 是否展示更多菜单
    var showRenamePanel by showRenamePanelState          // 是否展示重命名窗口
    var showFileSelectDialog by showFileSelectDialogState            // 手动导入GPX-文件选择
    var importTrackConfigVisible by importTrackConfigVisibleState    // 需要导入的轨迹名称配置弹窗
    var addTrackConfigVisible by addTrackConfigVisibleState          // 轨迹添加菜单

    // Children of this Box are stacked in declaration order, so the overlay, the action row and
    // the go-to-top button that follow the Column are drawn over it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(horizontal = 0.dp)
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each query is forwarded to viewModel.searchTracks, and weight(1f) gives the bar
                // all the width left after the three fixed-size icon buttons.
                SearchBar(
                    { query -> viewModel.searchTracks(query) },
                    Modifier.weight(1f)
                )
                // Tabs 0 and 2 call setShouldScrollToTop(true) before switching, while tab 1 only
                // changes the index.
                IconButton(
                    onClick = {                     // 缩略图布局点击事件
                        viewModel.setShouldScrollToTop(true)
                        selectedTab = 0
                    }
                ) {
                    Icon(Icons.Default.Home, contentDescription = null)
                }
                IconButton(
                    onClick = { selectedTab = 1 }   // 列表布局点击事件
                ) {
                    Icon(Icons.Default.List, contentDescription = null)
                }
                IconButton(
                    onClick = {                     // 日历布局点击事件
                        viewModel.setShouldScrollToTop(true)
                        selectedTab = 2
                    }
                ) {
                    Icon(Icons.Default.DateRange, contentDescription = null)
                }
            }

            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                // While loading, ShowLoading replaces the whole tab area, but selectedTab keeps
                // its value and the chosen view returns once loading ends.
                if (isLoading) {
                    ShowLoading()
                } else {
                    Column(modifier = Modifier.fillMaxSize()) {
                        // weight(1f) inside the full-size Column makes this Box take all the
                        // remaining height, so each tab view gets a bounded area.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth()
                        ) {
                            // Only 0, 1 and 2 render content; any other index leaves the area
                            // empty.
                            when (selectedTab) {
                                0 -> Column(modifier = Modifier.fillMaxSize()) {
                                    // selectedIds is converted to a new Set on every recomposition
                                    // before it is handed to the grid.
                                    TrackThumGrid(
                                        viewModel,
                                        isMultiSelect = isSelectState,
                                        selectedIds = selectedIds.toSet(),
                                        listState = thumbListState,
                                        onClick = {  // TrackThumGrid 点击事件
                                            if (!isSelectState) { // 只有当当前不是多选模式时，点击才会跳转路线详细页
                                                // A click opens the detail route only outside select
                                                // mode, for example TrackScreenRoute.route + "/" +
                                                // uuid; in select mode the click does nothing here.
                                                navGo(TrackScreenRoute.route + "/" + it.uuid, navController)
                                            }
                                        },
                                        // TrackThumGrid 长按事件
                                        onLongClick = { viewModel.longPressEnterSelectMode(it.uuid) },
                                        onSelectedIdsChange = { newSelectedIds: Set<UUID> ->   // TrackThumGrid 选中改变事件
                                            // 计算新增的选中项（newSelectedIds中有但selectedids中没有的）
                                            val current = viewModel.selectedIdsFlow.value.toSet()
                                            val added = newSelectedIds - current
                                            // 计算取消的选中项（selectedIds中有但newSelectedIds中没有的）
                                            val removed = current - newSelectedIds
                                            // 处理新增的选中项
                                            added.forEach { uuid ->
                                                // 找到对应的 TrackEntity 的索引
                                                val index = allTracks.indexOfFirst { it.uuid == uuid }
                                                // The diff is taken against
                                                // viewModel.selectedIdsFlow.value, not the delegated
                                                // selectedIds. For example, current {A,B} and new
                                                // {B,C} give added {C} and removed {A}. Each id is
                                                // looked up in allTracks, and an id that is not
                                                // found (index -1) is skipped.
                                                if (index != -1) {
                                                    // 调用 updateItemSelectedState，将 isSelected 设为 true
                                                    viewModel.updateItemSelectedState(index, uuid, true, false)
                                                }
                                            }
                                            // 处理取消的选中项
                                            removed.forEach { uuid ->
                                                // 找到对应的 TrackEntity 的索引
                                                val index = allTracks.indexOfFirst { it.uuid == uuid }
                                                // Deselection mirrors selection: each removed id
                                                // found in allTracks is passed with false, and the
                                                // fourth argument stays false in both branches.
                                                if (index != -1) {
                                                    // 调用 updateItemSelectedState，将 isSelected 设为 false
                                                    viewModel.updateItemSelectedState(index, uuid, false, false)
                                                }
                                            }
                                        }
                                    )
                                }

                                // The list tab gets listState, the same state that drives the
                                // go-to-top button further down.
                                1 -> TrackListContent(navController, viewModel, listState = listState)

                                // The calendar gets the full allTracks list and the NavController.
                                2 -> Calendar(allTracks, navController)

                                else -> {}
                            }
                        }
                    }
                }
            }
        }

        // 批量导入时的进度遮罩
        importProgress?.let { progress ->
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable(enabled = false, onClick = {})
            ) {
                // The overlay is shown whenever importProgress is non-null. Its clickable(enabled
                // = false) layer covers the whole Box, and the card shows ImportProgressContent.
                Card(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(16.dp),
                    shape = MaterialTheme.shapes.small,
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                ) {
                    // The card shows the current progress value and is recomposed each time
                    // importProgressState emits a new one.
                    ImportProgressContent(progress)
                }
            }
        }

        // 多选时的更多菜单
        if (showMoreMenu) {
            // The row has no alignment inside the Box, so it sits at the top-start and covers the
            // search row while the menu is shown.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface),
                horizontalArrangement = Arrangement.End
            ) {
                // Merge only acts on a non-empty selection, and afterwards
                // toggleAllSelected(false) clears the selection.
                IconButtonNormal(
                    R.drawable.merge20,
                    text = stringResource(R.string.merge),
                    onClick = {                     // 合并按钮点击事件
                        if (selectedIds.isNotEmpty()) {
                            viewModel.mergeTracks()
                            viewModel.toggleAllSelected(false)
                        }
                    },
                    modifier = Modifier.padding(end = 8.dp)
                )
                // Rename only opens the panel; the panel below fills its fields from the first
                // selected id.
                IconButtonNormal(
                    R.drawable.rename,
                    iconSize = 12.dp,
                    text = stringResource(R.string.rename),
                    onClick = {                     // 重命名按钮点击事件
                        if (selectedIds.isNotEmpty()) {
                            showRenamePanel = true
                        }
                    },
                    modifier = Modifier.padding(end = 8.dp)
                )
                // The label's string resource id comes from getHoldTopStateText and is remembered
                // with selectedIds and allTracks as keys, so it is computed again only when either
                // one changes.
                IconButtonNormal(
                    R.drawable.top16,
                    iconSize = 13.dp,
                    text = stringResource(remember(selectedIds, allTracks) { viewModel.getHoldTopStateText() }),
                    onClick = {                     // 置顶按钮点击事件
                        if (selectedIds.isNotEmpty()) {
                            viewModel.toggleTopedState()
                            viewModel.toggleAllSelected(false)
                        }
                    },
                    modifier = Modifier.padding(end = 8.dp)
                )
            }
        }

        // 列表不在顶部时显示回到顶部按钮
        val showGotoTop by remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
        // derivedStateOf reads only listState, so the button follows the list tab's scroll, and
        // recomposition happens only when the index crosses 0.
        if (showGotoTop) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset((-6).dp, (-30).dp)
                    .zIndex(1f)
            ) {
                // GotoTop receives the same listState whose scroll position decides whether the
                // button is shown.
                GotoTop(listState, Modifier.size(42.dp, 78.dp))
            }
        }
    }

    // 重命名面板显示
    if (showRenamePanel) {
        // 获取到当前选中的id
        val selectedId =
            if (selectedIds.isEmpty()) null
            else selectedIds[0]
        // 在所有轨迹列表中找到该UUID
        val track = selectedId?.let { id -> allTracks.firstOrNull { it.uuid == id } }
        // The panel is filled from the first selected id only. With no selection, or an id missing
        // from allTracks, it gets a null name and motion type 0. On confirm it renames, clears the
        // selection and closes, in that order.
        TrackNameConfig(
            trackName = track?.trackName,
            motionType = track?.motionType ?: 0,
            onConfirm = { name, motionType ->
                viewModel.renameSelectedTracks(name, motionType)
                viewModel.toggleAllSelected(false)
                showRenamePanel = false
            },
            onDismiss = { showRenamePanel = false }
        )
    }

    // 多个 GPX 导入 - 先选择文件
    if (showFileSelectDialog) {
        // The dialog drops the platform default width and sets decorFitsSystemWindows to false,
        // and dismissing it resets only its own flag.
        Dialog(
            onDismissRequest = { showFileSelectDialog = false },
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
        ) {
            // 文件管理器
            FileSelectPanelContent(
                // 全局临时缓存导入列表
                selectedUris = selectedUris,
                // 开启下一个弹窗(统一名称)
                importTrackConfigVisible = importTrackConfigVisibleState,
                // 当前弹窗
                showFileSelectDialog = showFileSelectDialogState
            )
        }
    }

    // 导入时的统一轨迹名称配置
    if (importTrackConfigVisible) {
        // toList copies the URIs before launch, so the coroutine on Dispatchers.IO works on a
        // fixed batch even if selectedUris changes later. Both dialog flags are cleared at once,
        // without waiting for the import. Because the launch uses viewModelScope, the import keeps
        // running after these dialogs leave composition.
        TrackNameConfig(
            onConfirm = { name, motionType ->
                // The suspend extension in ImportMultipleTracks.kt imports the batch, refreshes
                // the list and then clears the progress overlay.
                val uris = selectedUris.toList()
                viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.importTracksInBatch(uris, motionType, name) }
                importTrackConfigVisible = false
                showFileSelectDialog = false
            },
            onDismiss = { importTrackConfigVisible = false }
        )
    }

    // The picker starts at motion type 0. The pair is written into the route in reverse order, so
    // motion = (x, y) gives "addTrackScreen/y/x/". The dialog then closes.
    if (addTrackConfigVisible) {
        // 统一处理添加空轨迹
        MotionTypePickerDialog(
            selectedMotionType = 0,          // 默认无锻炼
            onConfirm = { motion ->
                navGo("addTrackScreen/${motion.second}/${motion.first}/", navController)
                addTrackConfigVisible = false
            },
            onDismiss = { addTrackConfigVisible = false }
        )
    }
}
