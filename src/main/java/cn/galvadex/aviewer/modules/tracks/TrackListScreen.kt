/*
 * Renders the track list as a Scaffold whose top bar, centered add button and body take their data
 * from TrackListViewModel flows and from local Compose state that this screen owns and passes down
 * to TrackListTopBar and TrackListScreenContent. LaunchedEffects react to one-shot signals: a
 * "shouldRefresh" flag in the current back stack entry's saved state, the view model's
 * scroll-to-top flag, tab switches, and the first-open setting. The refresh and scroll flags are
 * reset to false after handling, so each later true value starts the effect again. First-open data
 * is copied on the IO dispatcher before the first-open setting is cleared.
 */
package cn.galvadex.aviewer.modules.tracks

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FabPosition
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import cn.galvadex.aviewer.modules.settings.AppSettingViewModel
import cn.galvadex.aviewer.modules.settings.AppSettings
import cn.galvadex.aviewer.utils.navGo
import cn.galvadex.aviewer.utils.location.GpxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import androidx.compose.runtime.collectAsState

/**
 * 轨迹列表主屏幕
 *
 * 使用Compose实现，包含顶部栏、浮动按钮和内容区域
 *
 * @param navController 导航控制器
 * @param viewModel 轨迹列表的ViewModel
 * @param appSettingViewModel 应用设置的ViewModel
 */
@Composable
fun TrackListScreen(
    navController: NavController,
    viewModel: TrackListViewModel = hiltViewModel(),
    appSettingViewModel: AppSettingViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Starts from a default AppSettings() until the view model emits, which is why the first-open
    // check below also requires isLoaded.
    val appSettings by appSettingViewModel.appSettings.collectAsState(initial = AppSettings())

    val savedStateHandle = navController.currentBackStackEntry?.savedStateHandle
    val shouldRefreshFlow = savedStateHandle?.getStateFlow("shouldRefresh", false)
    // With no back stack entry there is no saved state, so a remembered constant false stands in
    // and the refresh effect never fires.
    val shouldRefresh by shouldRefreshFlow?.collectAsStateWithLifecycle(false)
        ?: remember { mutableStateOf(false) }
    // Keyed on the flag value, so the effect restarts each time it flips; the true value is
    // typically written by another screen into this entry's saved state before returning here.
    LaunchedEffect(shouldRefresh) {
        if (shouldRefresh) {
            viewModel.refreshList()
            // 消费后重置标志，避免重复触发
            savedStateHandle?.set("shouldRefresh", false)
        }
    }

    // --- State Collection ---
    val isLoading = viewModel.isLoading.collectAsState()
    val allTracks = viewModel.allTracks.collectAsStateWithLifecycle()
    val isSelectState = viewModel.isSelectState.collectAsState()
    val selectedIds = viewModel.selectedIdsFlow.collectAsState()

    // --- Compose Local States ---
    val isSelectAll = remember { mutableStateOf(false) }
    val isShowDeleteSelect = remember { mutableStateOf(false) }
    val selectedTab = remember { mutableIntStateOf(0) }
    val addTrackConfigVisible = remember { mutableStateOf(false) }
    val isShowExportMenu = remember { mutableStateOf(false) }

    // --- UI ---
    // 使用Scaffold作为主布局，它构成了Material Design的基础
    val lockStateText = remember(selectedIds.value, allTracks.value) { viewModel.getLockStateText() }
    val listState = rememberLazyListState()
    val otherListState = rememberLazyListState()

    // 监听滚动信号
    val shouldScrollToTop by viewModel.shouldScrollToTop.collectAsState()
    LaunchedEffect(shouldScrollToTop) {
        if (shouldScrollToTop) {
            // The tab is read when the signal arrives; on tab index 1 the scroll waits 100 ms, on
            // any other tab it happens at once, and in both cases listState is the one scrolled.
            val currentIndex = selectedTab.intValue
            if (currentIndex == 1) {
                // 第二个标签页下先短暂等待再滚动
                delay(100)
            }

            listState.scrollToItem(0)

            // Resetting the flag lets a later request change the key back to true; if it stayed
            // true, a new request would not relaunch this effect.
            viewModel.setShouldScrollToTop(false)
        }
    }

    // 监听 selectedTab 变化，清除列表高亮
    LaunchedEffect(selectedTab.intValue) {
        // LaunchedEffect also runs on first composition, so the highlight is cleared when the
        // screen opens, not only on tab changes.
        viewModel.clearHighlight()
    }

    // 初始化检查 - 首次打开时执行初始化
    LaunchedEffect(appSettings) {
        // isLoaded keeps the import from running against the default settings before the stored
        // values arrive.
        if (appSettings.isLoaded && appSettings.isFirstOpen) {
            withContext(Dispatchers.IO) {
                importFirstOpenData(context)
            }
            // Cleared only after the import returns; if the import throws, this line is skipped
            // and the first-open flag stays set.
            appSettingViewModel.setIsFirstOpen(false)
        }
    }

    // 状态，用于控制导入对话框是否显示
    val showImportDialog = remember { mutableStateOf(false) }
    // 状态，用于存储待处理的导入项
    val pendingImportList = remember { mutableStateListOf<Uri>() }

    // 监听导入进度
    val importProgress = viewModel.importProgress.collectAsStateWithLifecycle()

    Scaffold(
        modifier = Modifier.fillMaxSize(), // 填充整个屏幕
        topBar = {
            // 顶部栏 (AppBar)
            TrackListTopBar(
                isSelectState, selectedIds, viewModel, isSelectAll, navController, lockStateText, isShowExportMenu
            )()
        },
        floatingActionButton = {
            // 仅在非选择模式下显示"添加"按钮
            if (!isSelectState.value) {
                // Hidden while selecting so the add action cannot start in the middle of a
                // multi-select.
                FloatingActionButton(
                    onClick = {
                        // giveUp 为真时显示添加轨迹配置，否则进入添加页面
                        if (GpxUtils.giveUp.value) {
                            addTrackConfigVisible.value = true
                        } else {
                            // Navigates with the route string exactly as written, including its
                            // empty trailing segments.
                            navGo(
                                "addTrackScreen/0//",
                                navController
                            )
                        }
                    },
                    modifier = Modifier
                        .offset(y = (-96).dp) // 向上偏移
                        .size(64.dp)
                        .shadow(4.dp, RoundedCornerShape(32.dp)),
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    content = { Icon(imageVector = Icons.Filled.Add, contentDescription = null) }
                )
            }
        },
        floatingActionButtonPosition = FabPosition.Center,
        content = { innerPadding ->
            // 主要内容区域
            // 传递所有必要的状态和ViewModel给Body组件
            TrackListScreenContent(
                innerPadding,
                viewModel,
                navController,
                selectedTab,
                isLoading,
                listState,
                otherListState,
                isSelectState,
                allTracks,
                selectedIds,
                importProgress,
                isSelectAll,
                isShowDeleteSelect,
                isShowExportMenu,
                pendingImportList,
                showImportDialog,
                addTrackConfigVisible
            )
        }
    )
}

/**
 * 首次打开应用时在IO线程执行的初始化
 *
 * @param context 上下文
 */
private suspend fun importFirstOpenData(context: Context) {
    // The whole first-open setup is this single call, run on whatever dispatcher the caller chose,
    // here IO.
    copyPosterTemplateAction(context)
}
