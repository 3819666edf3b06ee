/*
 * Shows one saved track on a map page inside a WebView, loading the track, its labels and its
 * media through three view models keyed by trackId. Data is pushed to the page only after the page
 * has logged both "map loaded." and "js loaded." to the console. Other console messages, menu
 * actions and toolbar actions flip remembered booleans, and those booleans decide which panel or
 * dialog is composed over the map. Location permission is checked on first composition and on
 * every resume; LocationDataManager listens while permission is held and stops on pause and on
 * dispose.
 */
package cn.galvadex.aviewer.modules.tracks

import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.ConsoleMessageData
import cn.galvadex.aviewer.composes.MapWebView
import cn.galvadex.aviewer.composes.MenuItem
import cn.galvadex.aviewer.composes.ShowLoading
import cn.galvadex.aviewer.composes.ToolbarIconItem
import cn.galvadex.aviewer.composes.TransparentStatusBar
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.modules.addTrack.MotionTypePickerDialog
import cn.galvadex.aviewer.modules.poster.PosterPanel
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelViewModel
import cn.galvadex.aviewer.modules.travelLog.TravelLogPanel
import cn.galvadex.aviewer.modules.travelMedias.MediaPanel
import cn.galvadex.aviewer.modules.travelMedias.TravelMediaViewModel
import cn.galvadex.aviewer.utils.MotionType
import cn.galvadex.aviewer.utils.navGo
import cn.galvadex.aviewer.utils.sendCommandToWebView
import cn.galvadex.aviewer.utils.location.GpxUtils
import cn.galvadex.aviewer.utils.location.LocationDataManager
import cn.galvadex.aviewer.utils.permission.PermissionResult
import cn.galvadex.aviewer.utils.permission.RequestLocationPermission
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * trackId drives all three loads and is also passed to the page, the media panel and the follow
 * route. The view models default to Hilt-provided instances.
 */
@Composable
fun TrackViewScreen(
    trackId: String,
    viewModel: TrackViewModel = hiltViewModel(),
    travelLabelViewModel: TravelLabelViewModel = hiltViewModel(),
    travelMediaViewModel: TravelMediaViewModel = hiltViewModel(),
    navController: NavController
) {
    // The argument is the inverse of system dark mode, so a dark-themed device passes false.
    TransparentStatusBar(!isSystemInDarkTheme()) // 设置浅色状态栏

    val context = LocalContext.current

    // 加载，是否正在加载
    val isLoading by viewModel.isLoading.collectAsState()
    // Read by the log and poster panels. The map push reads viewModel.trackEntity.value directly
    // instead, so it sees the value current at send time.
    val trackEntity by viewModel.trackEntity.collectAsState()

    // ==== WebView 状态 ====
    var webViewInstance by remember { mutableStateOf<WebView?>(null) }

    // A list of segments. Each element is serialized on its own and sent as a separate trackInfo
    // command. The same list is also handed to MediaPanel.
    val trackPoints by viewModel.trackPoints.collectAsState() // 轨迹段列表

    // 地图线上方显示点
    val travelLabels by travelLabelViewModel.travelLabels.collectAsState()
    // Used both to build mergedLabels and to look up ids from "view media:" messages.
    val travelMedia by travelMediaViewModel.travelMedia.collectAsState()

    // Serves as the DisposableEffect key and supplies the coroutine scope for sends that need
    // delays between WebView commands.
    val lifecycleOwner = LocalLifecycleOwner.current

    // ==== 面板显示状态 ====
    var showTrackInfoPanel by remember { mutableStateOf(false) }   // 轨迹影音总览面板

    // The two flags are remembered independently, so the page may report them in either order.
    // Whichever message arrives second triggers the push.
    var mapReady by remember { mutableStateOf(false) }    // 初始化 map done.
    var jsReady by remember { mutableStateOf(false) }     // 初始化 js done.

    // 地图二维三维
    var mapTypeIsDarkTheme by remember { mutableStateOf(true) }

    // ======= 弹出影音轨迹 ========
    var showMediaPanel by remember { mutableStateOf(false) }
    var showPosterPanel by remember { mutableStateOf(false) }   // 制作海报 travelEntity
    var showTravelLogPanel by remember { mutableStateOf(false) }   // 编辑"行程日志" travelEntity
    // ======= 编辑gpx对话框 ========
    var showEditTravelPanel by remember { mutableStateOf(false) }

    // 当前查看的媒体
    var selectedMediaForView by remember { mutableStateOf<TravelMediaEntity?>(null) }

    // Set only by "follow" when GpxUtils.giveUp is true. The picker's confirm or dismiss clears
    // it.
    var showAddTrackConfigPanel by remember { mutableStateOf(false) }

    // 合并数据，travelLabels和travelMedia
    val mergedLabels = remember(travelLabels, travelMedia) {
        // Rebuilt only when travelLabels or travelMedia change. Every entry carries the same seven
        // keys, so the page receives one uniform list. A null label pinType becomes 0.
        val list = mutableListOf<Map<String, Any>>()
        // 处理labels...
        travelLabels.forEach { entity ->
            list.add(
                mapOf(
                    "id" to entity.uuid,
                    "timestamp" to entity.labelTime,
                    "lat" to entity.lat,
                    "lng" to entity.lng,
                    "content" to entity.content,
                    "pinType" to (entity.pinType ?: 0),
                    "shown" to false
                )
            )
        }
        addTravelMediaToMergedList(list, travelMedia)
        // sortedBy keeps equal timestamps in input order. The cast requires every timestamp to be
        // a Long. Media entries sort by their id, because that is the value stored under
        // "timestamp".
        list.sortedBy { it["timestamp"] as Long } // 按 timestamp 升序排序（从旧到新）
    }

    // Set to true by the initial check or by a resume without permission. While it is true,
    // RequestLocationPermission is composed.
    var showNoPermissionDialog by remember { mutableStateOf(false) }

    // 检查权限
    var hasLocationPermission by remember {
        // Computed once, on first composition. After that, the lifecycle observer and the request
        // result keep it updated.
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        )
    }

    // 请求位置权限
    if (showNoPermissionDialog) {
        // onResult clears the dialog flag first, so the request leaves composition whatever the
        // outcome. Any non-Granted result shows the toast. If permission is still missing, the
        // next resume raises the request again.
        RequestLocationPermission(
            forceShowRationale = false,
            onResult = { result ->
                showNoPermissionDialog = false
                when (result) {
                    PermissionResult.Granted -> hasLocationPermission = true
                    else -> {
                        // 显示权限被拒绝的提示
                        Toast.makeText(context, "需要位置权限才能定位", Toast.LENGTH_SHORT).show()
                        hasLocationPermission = false
                    }
                }
            }
        )
    }

    // 监听页面生命周期,并在 Composable 不再需要时执行清理操作。
    DisposableEffect(lifecycleOwner) {
        // Registered on the current lifecycle owner and removed in onDispose. A new owner disposes
        // this effect and registers a fresh observer.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Checks the permission again on each resume, so a grant or revoke made while the
                // screen was paused is picked up.
                Lifecycle.Event.ON_RESUME -> {
                    val granted = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED

                    hasLocationPermission = granted

                    if (granted) {
                        // addObserver replays lifecycle events up to the current state. When the
                        // owner is already resumed, this branch runs right away, in addition to
                        // the initial check below.
                        LocationDataManager.startListening(context)
                    } else {
                        showNoPermissionDialog = true
                    }
                }
                Lifecycle.Event.ON_PAUSE -> {
                    // Pairs with the resume branch, so listening runs only between resume and
                    // pause.
                    LocationDataManager.stopListening()
                }
                else -> {}
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        // 初始检查
        val hasPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // The same check as on resume. It also runs when the owner has not yet reached the resumed
        // state.
        hasLocationPermission = hasPermission

        if (hasPermission) {
            LocationDataManager.startListening(context)
        } else {
            showNoPermissionDialog = true
        }

        // The observer is removed before listening is stopped, so no later event can restart it.
        // This also covers leaving composition when no pause event arrives.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            LocationDataManager.stopListening()
        }
    }

    // Keyed on trackId, so a new id cancels this block and runs the three loads again with that
    // id.
    LaunchedEffect(trackId) {
        viewModel.loadTrack(trackId)
        travelLabelViewModel.loadEntities(trackId) // 每次 trackId 变化或首次进入时加载
        travelMediaViewModel.loadEntities(trackId) // 每次 trackId 变化或首次进入时加载
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
        ) {
            // MapWebView and every panel are composed only when loading is false.
            if (isLoading) {
                // 显示加载状态
                ShowLoading()
            }
            else {
                // The first value is the visible label. The second is the action string passed to
                // onAction.
                val buttonOptions = listOf(
                    MenuItem("照片和视频", "viewMedias"),
                    MenuItem("行程日志", "showTravelLogPanel"),
                    MenuItem("制作海报", "createPoster"),
                    MenuItem("跟随轨迹", "follow")
                )

                // 自定义工具栏图标按钮
                val toolbarIcons = listOf(
                    ToolbarIconItem(R.drawable.datadark0, "showData")
                )

                // 监听WebView消息
                val onConsoleMessage: (ConsoleMessageData) -> Unit = { consoleData ->
                    when (consoleData.message) {
                        "map loaded." -> {
                            // Set once and never reset on this screen.
                            mapReady = true
                        }
                        "js loaded." -> {
                            jsReady = true
                        }
                    }

                    // 只有当mapReady && jsReady才向地图发送数据
                    if (consoleData.message == "map loaded." || consoleData.message == "js loaded.") {
                        // With three segments, this push sends trackLabels plus three trackInfo
                        // commands and one showTrack command.
                        if (mapReady && jsReady) {
                            webViewInstance?.let { webView ->
                                lifecycleOwner.lifecycleScope.launch {
                                    // The merged list is wrapped under "labels", serialized with
                                    // Gson and sent as the trackLabels command.
                                    val labelsData = mapOf("labels" to mergedLabels)
                                    val labelsJson = Gson().toJson(labelsData)
                                    sendCommandToWebView(webView, "trackLabels", labelsJson)
                                }

                                // Copies the current state value, so the loop works on a fixed
                                // list across its delays.
                                val tracks = trackPoints
                                lifecycleOwner.lifecycleScope.launch {
                                    // True for every motion type except hiking. It is sent as
                                    // showDashNoGPS.
                                    val isDriving = viewModel.trackEntity.value.motionType != MotionType.HIKING.id
                                    tracks.forEachIndexed { i, segment ->
                                        val segmentJson = Gson().toJson(mapOf("points" to segment))
                                        sendCommandToWebView(webView, "trackInfo", segmentJson)
                                        // showTrack is sent once, 100 ms after the first segment,
                                        // with hotType 0. With zero segments, neither trackInfo
                                        // nor showTrack is sent.
                                        if (i == 0) {
                                            delay(100) // i=0 后延迟 100ms
                                            sendCommandToWebView(webView, "showTrack", "{\"showDashNoGPS\":$isDriving, \"hotType\": 0}")
                                        }
                                        // Example with three segments: seg0 is sent at 0 ms,
                                        // showTrack at about 100 ms, seg1 at about 300 ms and seg2
                                        // at about 500 ms, with no delay after the last segment.
                                        if (i < tracks.size - 1) delay(200) // 除最后一段外，每段后延迟 200ms
                                    }
                                }
                            }
                        }
                    }
                    // 点击信息图标/按钮，切换面板状态
                    else if (consoleData.message == "dataInfo clicked.") {
                        // Does the same toggle as the "showData" toolbar icon.
                        showTrackInfoPanel = !showTrackInfoPanel
                    }
                    else if (consoleData.message.startsWith("view media:")) {
                        try {
                            // Expects "view media:<id>". For example, "view media: 42" becomes 42
                            // after trim. Non-numeric text is logged and leaves the panel closed.
                            val targetId = consoleData.message
                                .removePrefix("view media:")
                                .trim()
                                .toLong()

                            // find returns null when the id is not in the current media list. The
                            // panel still opens, with a null selection.
                            selectedMediaForView = travelMedia.find { it.id == targetId }
                            showMediaPanel = true
                        } catch (e: NumberFormatException) {
                            Log.e(SysConfig.TAG, "解析 mediaId 失败: ${consoleData.message}", e)
                        } catch (e: Exception) {
                            Log.e(SysConfig.TAG, "处理媒体查看时出错: ${consoleData.message}", e)
                        }
                    }
                }

                // Actions that no branch matches are ignored.
                val onAction = { action: String ->
                    when (action) {
                        // ======= 弹出轨迹列表 ========
                        "viewMedias" -> showMediaPanel = true
                        "follow" -> {
                            // When giveUp is set, a motion type is picked first. Otherwise the
                            // recording goes on with the current motion type and name. Either
                            // way the route carries this trackId as the track to follow.
                            if (GpxUtils.giveUp.value) {
                                // The picker then supplies the motion type and name for the route.
                                showAddTrackConfigPanel = true
                            }
                            else {
                                // Reuses the recording's current motion type and name without
                                // asking.
                                val motion = GpxUtils.currentMotionType.value
                                val motionName = GpxUtils.currentMotionName.value
                                // Motion, name and trackId each become one path segment of the
                                // route.
                                navGo("addTrackScreen/${motion}/${motionName}/$trackId", navController)
                            }
                        }
                        // ======= 弹出编辑行程日志对话框 ========
                        "showTravelLogPanel" -> {
                            showTravelLogPanel = true
                        }
                        "createPoster" -> {
                            showPosterPanel = true
                        }
                        "editTravel" -> {
                            showEditTravelPanel = true
                        }
                    }
                }

                // 自定义工具栏图标点击事件
                val onToolbarAction = { action: String ->
                    when (action) {
                        "showData" -> {
                            showTrackInfoPanel = !showTrackInfoPanel
                        }
                    }
                }

                // 地图二维/三维切换
                val onToggleMapBtn = {lightTheme: Boolean -> mapTypeIsDarkTheme = lightTheme}

                // 地图web显示
                MapWebView(
                    url = "https://appassets.androidplatform.net/vue/index.html?type=2d&module=view_tracks",
                    travelLabel = trackId,
                    onConsoleMessage = onConsoleMessage,
                    onWebViewInitialized = { webView ->
                        webViewInstance = webView
                    },
                    navController = navController,
                    menuItems = buttonOptions, // 自定义按钮
                    onMenuClick = onAction, // 处理自定义按钮点击
                    toolbarIcons = toolbarIcons, // 自定义工具栏图标按钮
                    onToolbarClick = onToolbarAction, // 自定义工具栏图标点击事件
                    mapLightState = onToggleMapBtn, // 地图二维/三维切换
                    content = { }
                )

                // 弹出轨迹详情
                if (showTrackInfoPanel) {
                    // Picking index n sends showTrack with hotType n and showDashNoGPS false.
                    // Nothing is sent while webViewInstance is null.
                    TrackInfoPanel(
                        viewModel,
                        { index ->
                            webViewInstance?.let { webView ->
                                sendCommandToWebView(
                                    webView,
                                    "showTrack",
                                    "{\"showDashNoGPS\":false, \"hotType\": $index}"
                                )
                            }
                        },
                        mapTypeIsDarkTheme,
                        true,
                        { showTrackInfoPanel = false }
                    )
                }

                // 弹出媒体查看浮窗
                if (showMediaPanel) {
                    // When opened from the menu, the panel gets whatever selection was last set:
                    // null until the first "view media:" message, afterwards the last media
                    // viewed.
                    MediaPanel(
                        selectedMediaForView,
                        webViewInstance,
                        travelMediaViewModel,
                        trackId,
                        trackPoints,
                        { showMediaPanel = false }
                    )
                }

                // 行程日志面板
                if (showTravelLogPanel) {
                    // Receives the current trackEntity state and clears its own flag on dismiss.
                    TravelLogPanel(
                        trackEntity = trackEntity,
                        onDismiss = { showTravelLogPanel = false },
                    )
                }

                // 海报面板
                if (showPosterPanel) {
                    // Same pattern as the log panel: current trackEntity in, flag cleared on
                    // dismiss.
                    PosterPanel(
                        trackEntity = trackEntity,
                        onDismiss = { showPosterPanel = false },
                    )
                }

                if (showAddTrackConfigPanel) {
                    // The first argument is 0. On confirm, selected.second fills the motion slot
                    // and selected.first fills the name slot, matching the direct route above. The
                    // dialog closes after navigating.
                    MotionTypePickerDialog(
                        0,
                        onConfirm = { selected ->
                            navGo("addTrackScreen/${selected.second}/${selected.first}/$trackId", navController)
                            showAddTrackConfigPanel = false
                        },
                        onDismiss = {    showAddTrackConfigPanel = false }
                    )
                }
            }
        }
    }
}

// 辅助函数：将travelMedia添加到mergedLabels
private fun addTravelMediaToMergedList(mergedList: MutableList<Map<String, Any>>, travelMedia: List<TravelMediaEntity>) {
    // Appends media in list order, in the same seven-key shape as the labels. media.id serves as
    // both "id" and "timestamp". Sorting is done by the caller.
    travelMedia.forEach { media ->
        mergedList.add(
            mapOf(
                "id" to media.id,
                "timestamp" to media.id,
                "lat" to media.lat,
                "lng" to media.lng,
                "content" to media.content,
                "pinType" to media.pinType,
                "shown" to false
            )
        )
    }
}
