/*
 * Drives the live track-recording screen: it gets location permission, starts the location
 * service, and streams positions, history tracks and follow tracks into a map shown in a web view
 * through named commands. Permission checks run at start and on every resume, and a busy flag
 * keeps a second request from starting while a system prompt is open. Positions that arrive while
 * the app is in the background are queued and replayed once it returns to the foreground. The
 * bottom buttons open the stop, dash and mark panels only while recording, and dialogs handle
 * leaving, location failure and the follow-track import view.
 */
package cn.galvadex.aviewer.modules.addTrack

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.MapWebView
import cn.galvadex.aviewer.composes.MarkPanel
import cn.galvadex.aviewer.composes.MenuItem
import cn.galvadex.aviewer.composes.ShowLoading
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.config.TrackListScreenRoute
import cn.galvadex.aviewer.ui.theme.backgroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight
import cn.galvadex.aviewer.utils.AppStateDetector
import cn.galvadex.aviewer.utils.sendCommandToWebView
import cn.galvadex.aviewer.utils.location.CurrentLocate
import cn.galvadex.aviewer.utils.location.GpxUtils
import cn.galvadex.aviewer.utils.location.LocationService
import cn.galvadex.aviewer.utils.permission.NotificationPermissionResult
import cn.galvadex.aviewer.utils.permission.PermissionManager
import cn.galvadex.aviewer.utils.permission.PermissionResult
import cn.galvadex.aviewer.utils.permission.RequestLocationPermission
import cn.galvadex.aviewer.utils.permission.RequestNotificationPermission
import kotlinx.coroutines.delay

@Composable
fun AddTrackScreen(
    context: Context,
    navController: NavController,
    model: AddTrackViewModel = hiltViewModel()
) {
    // Runs on every recomposition, not once, and always before any startService call made later in
    // this screen, so the service has the configured GPS file path whenever it is started from
    // here.
    LocationService.setGpsFilePath(context, FilePathConfig.gpsFilePath)
    val isLoading by model.isLoading.collectAsState()
    val trackEntity by model.trackEntity.collectAsState()
    // Set to true just before a system permission prompt is launched and back to false in its
    // result callback. While it is true, the startup and resume checks skip their work, so a
    // second prompt cannot stack on the first.
    var isProcessingPermission by remember { mutableStateOf(false) } // 跟踪权限请求是否进行中

    var showLocationPermissionRequest by remember { mutableStateOf(false) }
    val giveUpNotification by model.showGiveUpNotification.collectAsState()
    val currentLocate by model.currentLocate.collectAsState()
    var mapLoaded by remember { mutableStateOf(false) }
    // Only one bottom panel is open at a time; None means none is shown. The three bottom buttons
    // switch between the values.
    var currentPanel by remember { mutableStateOf<PanelState>(PanelState.None) }
    val historyTrackPointEntity by model.historyLocations.collectAsState()
    val followTrackPointEntity by model.followLocations.collectAsState()

    var canShowHistory by remember { mutableStateOf(false) }
    var showConfirmLeave by remember { mutableStateOf(false) }
    val importFollowState = remember { mutableStateOf(false) }
    var showImportFollow by importFollowState
    // A plain list kept across recompositions by remember, not a state object, so adding or
    // clearing points does not cause a recomposition. It holds points that arrived while the app
    // was in the background, in arrival order, until the app-state listener replays them.
    val pendingLocations = remember { mutableListOf<CurrentLocate>() }
    // Follows the map's own light or dark switch and sets the colours of the buttons, panels and
    // dialogs, independent of the app theme.
    val mapLightState = remember { mutableStateOf(true) }
    var isMapLight by mapLightState // 地图白色背景

    // 权限管理 - 使用Activity来获取PermissionManager
    val activity = context as Activity
    val lifecycleOwner = LocalLifecycleOwner.current
    // Built once from the Activity cast above, so this screen needs a Context that really is an
    // Activity; any other Context makes the cast throw before this line runs.
    val permissionManager = remember { PermissionManager(activity) }

    // 简化的权限状态管理
    val permissionCheckTrigger = remember { mutableIntStateOf(0) }
    var isAppInBackground by remember { mutableStateOf(false) }
    var isWebViewReady by remember { mutableStateOf(false) }
    var hasLocationPermission by remember { mutableStateOf(false) }
    var showNotificationPermissionRequest by remember { mutableStateOf(false) }

    // WebView引用
    var webView by remember { mutableStateOf<WebView?>(null) }

    // 权限请求launchers
    val backgroundLocationLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) {
        // The grant result is ignored; the only job here is to clear the busy flag so later resume
        // checks can run again.
        isProcessingPermission = false
    }

    val activityRecognitionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) {
        // The result is not read; the busy flag is cleared, then background location is asked
        // for if it is still missing, so the two prompts never overlap.
        isProcessingPermission = false
        if (!permissionManager.hasBackgroundLocationPermission()) {
            isProcessingPermission = true
            backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
    }

    // 启动时检查权限
    LaunchedEffect(Unit) {
        // First check on entry. If location permission is already held, the service starts and the
        // extra permissions are requested; if not, the in-screen location request is shown
        // instead.
        if (!isProcessingPermission && !showLocationPermissionRequest) {
            if (permissionManager.hasLocationPermission()) {
                hasLocationPermission = true
                // 启动LocationService
                LocationService.startService(context)
                // 权限获取成功后才请求其他权限
                requestOtherPermissions(
                    permissionManager,
                    backgroundLocationLauncher,
                    activityRecognitionLauncher,
                    {
                        isProcessingPermission = it
                    }
                )
            } else {
                showLocationPermissionRequest = true
            }
        }
    }

    // 监听生命周期变化，触发权限检查
    DisposableEffect(lifecycleOwner) {
        // Reads the current values of the busy flag and the request flag each time an event
        // arrives, because they are state-backed properties. A resume that happens while a prompt
        // is open or the request is showing does not bump the counter.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && !isProcessingPermission && !showLocationPermissionRequest) {
                permissionCheckTrigger.intValue++
            }
        }

        // The observer is removed in onDispose, so a new lifecycle owner gets a fresh observer and
        // the old one is dropped.
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // 监听权限检查触发器
    LaunchedEffect(permissionCheckTrigger.intValue) {
        // The counter is 0 on first composition, so this check does nothing until the first
        // resume; the startup effect above covers that case. Example: after one resume the counter
        // is 1 and the check runs once.
        if (permissionCheckTrigger.intValue > 0 && !isProcessingPermission && !showLocationPermissionRequest) {
            if (permissionManager.hasLocationPermission()) {
                // Only acts when the flag is still false, so returning from another app with
                // permission already held does not start the service or request the extra
                // permissions again. If permission was granted in system settings while away, this
                // is where the service starts.
                if (!hasLocationPermission) {
                    hasLocationPermission = true
                    // 启动LocationService
                    LocationService.startService(context)
                    // 权限获取成功后才请求其他权限
                    requestOtherPermissions(
                        permissionManager,
                        backgroundLocationLauncher,
                        activityRecognitionLauncher,
                        {
                            isProcessingPermission = it
                        }
                    )
                }
            } else {
                // Permission is missing on resume, for example after it was revoked in settings,
                // so the in-screen request is shown again.
                showLocationPermissionRequest = true
            }
        }
    }

    // 权限请求处理
    if (showLocationPermissionRequest) {
        // The flag is cleared first in the callback, so the request composable leaves the tree
        // whatever the result is.
        RequestLocationPermission(false) { permissionResult ->
            showLocationPermissionRequest = false

            when (permissionResult) {
                PermissionResult.Granted -> {
                    // Same path as the startup check: mark permission held, start the service,
                    // then ask for the extra permissions. Setting the flag here also fires the
                    // notification check effect below.
                    hasLocationPermission = true
                    // 启动LocationService
                    LocationService.startService(context)
                    // 权限获取成功后才请求其他权限
                    requestOtherPermissions(
                        permissionManager,
                        backgroundLocationLauncher,
                        activityRecognitionLauncher,
                        {
                            isProcessingPermission = it
                        }
                    )
                }

                // Nothing is started. The startup and resume checks do not reopen the request
                // while it is showing, but a later resume without permission shows it again.
                PermissionResult.PermanentlyDenied -> {
                    hasLocationPermission = false
                    isProcessingPermission = false
                }

                // Only the busy flag is cleared; hasLocationPermission keeps its current value.
                PermissionResult.Cancelled -> {
                    isProcessingPermission = false
                }
            }
        }
    }

    // 权限请求处理 - 请求通知权限
    if (showNotificationPermissionRequest && Build.VERSION.SDK_INT >= 33) {
        // Shown only on API 33 and above. Below that, isNotificationGranted always returns true,
        // so the flag that shows this request is never set there.
        RequestNotificationPermission { permissionResult ->
            showNotificationPermissionRequest = false

            when (permissionResult) {
                NotificationPermissionResult.Granted -> {
                    // 未在记录时启动LocationService
                    if (!LocationService.isRecording()) {
                        LocationService.startService(context)
                    }
                }

                NotificationPermissionResult.Denied -> {
                }

                // The system will no longer prompt, so the user is sent to the app's settings page
                // to grant it by hand.
                NotificationPermissionResult.PermanentlyDenied -> {
                    // 引导用户到设置页面
                    permissionManager.openAppSettings()
                }
            }
        }
    }

    // 位置权限获取后，检查是否需要请求通知权限
    LaunchedEffect(hasLocationPermission) {
        // Runs on entry and each time hasLocationPermission changes. The notification request only
        // follows a location grant and is skipped when notifications are already allowed.
        if (hasLocationPermission && !isNotificationGranted(context)) {
            showNotificationPermissionRequest = true
        }
    }

    // Always takes the system back gesture, so leaving goes through the confirm dialog below and
    // never pops the screen directly.
    BackHandler(true) {
        showConfirmLeave = true
    }

    // 启动时从SharedPreferences恢复参数并恢复状态
    LaunchedEffect(Unit) {
        // 如果当前没有动态模式数据，尝试从SharedPreferences恢复
        if (model.currentMotionType.value == 0) {
            // A motion type of 0 is read as no motion data yet, and only in that case are the
            // saved parameters loaded from preferences.
            model.restoreParamsFromPrefs()
        }
        
        // Waits 300 ms, then reads the current motion values and feeds them back through
        // setCurrentMotion before setCurrentTrack, so the track set-up runs after the motion has
        // been applied.
        delay(300)
        val motion = model.currentMotion.value
        val motionType = model.currentMotionType.value
        model.setCurrentMotion(motion, motionType)
        model.setCurrentTrack()
    }

    DisposableEffect(Unit) {
        // Registered once when the screen first composes and removed when it leaves. The callback
        // writes the background flag that the location effect below reads to decide between
        // queueing a point and sending it.
        val listener = object : AppStateDetector.AppStateListener {
            override fun onAppEnteredBackground() = onAppStateChanged(true)
            override fun onAppEnteredForeground() = onAppStateChanged(false)
            fun onAppStateChanged(isBackground: Boolean) {
                isAppInBackground = isBackground

                // 如果从后台切换到前台，处理积压的位置信息
                if (!isBackground) {
                    // Replays queued points in the order they arrived as pathto commands with five
                    // comma-separated fields: longitude, latitude, altitude, time, bearing. These
                    // use the raw location bearing, not getEffectiveBearing. The list is cleared
                    // after the loop, so each queued point is sent once.
                    pendingLocations.forEach { location ->
                        val params =
                            "${location.location.longitude},${location.location.latitude},${location.location.altitude},${location.location.time},${location.location.bearing}"
                        sendCommandToWebView(webView, "pathto", params)
                    }
                    pendingLocations.clear()
                }
            }
        }
        AppStateDetector.addListener(listener)
        onDispose { AppStateDetector.removeListener(listener) }
    }

    // Runs again whenever the located point or the web view reference changes. In the background
    // the point is only queued. In the foreground it is sent only when the map has loaded and the
    // queue is empty; a point that arrives while queued ones still wait is neither sent nor
    // queued.
    LaunchedEffect(currentLocate, webView) {
        val currentLoc = currentLocate
        if (isAppInBackground) {
            // 后台时将位置信息放入队列
            pendingLocations.add(currentLoc)
        } else {
            // 前台时直接处理
            if (mapLoaded && pendingLocations.isEmpty()) {
                // The bearing comes from the model, not straight from the location. Example:
                // longitude 120.5, latitude 30.25, altitude 12.0, time 5000 and an effective
                // bearing of 90.0 give "120.5,30.25,12.0,5000,90.0".
                val effectiveBearing = model.getEffectiveBearing(currentLoc)
                val params =
                    "${currentLoc.location.longitude},${currentLoc.location.latitude},${currentLoc.location.altitude},${currentLoc.location.time},$effectiveBearing"
                sendCommandToWebView(webView, "pathto", params)
            }
        }
    }
    // Sends the whole history list as a historyTrack command once the map has loaded and the list
    // is not empty, and again each time either changes. Nothing is sent while GpxUtils.giveUp is
    // true.
    LaunchedEffect(historyTrackPointEntity, mapLoaded) {
        if (historyTrackPointEntity.isNotEmpty() && mapLoaded && !GpxUtils.giveUp.value) {
            // Each point becomes a four-item list of longitude, latitude, altitude and timestamp;
            // altitude and timestamp are turned into strings, while longitude and latitude keep
            // their own type.
            val historyTrackPointParams =
                historyTrackPointEntity.map { listOf(it.longitude, it.latitude, "${it.altitude}", "${it.timestamp}") }
            sendCommandToWebView(webView, "historyTrack", historyTrackPointParams)
        }
    }
    // Like the history track, but with no giveUp check; the whole list is sent again as a
    // followTrack command on every change once the map has loaded.
    LaunchedEffect(followTrackPointEntity, mapLoaded) {
        if (followTrackPointEntity.isNotEmpty() && mapLoaded) {
            // The fourth item here is the bearing as a string, where the history list uses the
            // timestamp.
            val followTrackPointParams =
                followTrackPointEntity.map { listOf(it.longitude, it.latitude, "${it.altitude}", "${it.bearing}") }
            sendCommandToWebView(webView, "followTrack", followTrackPointParams)
        }
    }


    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) { innerPadding ->
        Box(
            modifier = Modifier.padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // While the model is loading, only the loading indicator is shown, so the map, the
            // buttons, the panels and all three dialogs are left out of the tree.
            if (isLoading) {
                ShowLoading()
            } else {
                // The only entry in the map's menu. Its action key is matched in onMenuClick
                // below to open the import dialog.
                val menuItems = listOf(
                    MenuItem("导入跟随轨迹", "importFollow"),
                )
                MapWebView(
                    url = "https://appassets.androidplatform.net/vue/index.html?type=2d&module=add_track",
                    travelLabel = trackEntity.uuid.toString(),
                    onConsoleMessage = { consoleMessage ->
                        when (consoleMessage.message) {
                            "map loaded." -> {
                                // The two fixed console messages are the only signals that the
                                // page is ready; any other console message is just written to the
                                // log.
                                mapLoaded = true
                            }

                            "js loaded." -> {
                                isWebViewReady = true
                            }
                        }
                        if (consoleMessage.message != "map loaded." && consoleMessage.message != "js loaded.") {
                            // 其他console消息记录到日志
                            Log.i(
                                SysConfig.TAG,
                                consoleMessage.message
                            )
                        } else if (mapLoaded && isWebViewReady) {
                            // 地图和js都加载完成
                            if (!GpxUtils.giveUp.value) {
                                // Runs on whichever of the two ready messages comes second.
                                // Example: "js loaded." first sets only isWebViewReady; the later
                                // "map loaded." finds both flags true and sends the first locate.
                                // A repeated ready message sends it again.
                                canShowHistory = true
                            }
                            // 地图初始化完成，发送当前位置信息
                            if (currentLocate.location.provider == "noProvider") {
                                // 无定位时发送默认位置
                                val defaultParams = "116.391349,39.907375,999,0"
                                // With no real fix, a fixed four-value string is sent in place of
                                // the position.
                                sendCommandToWebView(webView, "locate", defaultParams)
                            } else {
                                // Initial locate has four fields: longitude, latitude, altitude
                                // and bearing, with no time field, unlike pathto.
                                val effectiveBearing = model.getEffectiveBearing(currentLocate)
                                val initialParams =
                                    "${currentLocate.location.longitude},${currentLocate.location.latitude},${currentLocate.location.altitude},$effectiveBearing"
                                sendCommandToWebView(webView, "locate", initialParams)
                            }
                        }
                    },
                    onWebViewInitialized = { webViewInstance ->
                        webView = webViewInstance
                    },
                    navController = navController,
                    onBack = {
                        showConfirmLeave = true
                    },
                    menuItems = menuItems,
                    onMenuClick = { action ->
                        when (action) {
                            "importFollow" -> showImportFollow = true
                            else -> {}
                        }
                    },
                    mapLightState = { isLightTheme ->
                        isMapLight = isLightTheme
                    }
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 30.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 结束记录
                    IconButton(
                        onClick = {
                            if (LocationService.isRecording()) {
                                // The buttons act only while the service is recording. Tapping the
                                // open panel's button closes it, and tapping another button
                                // switches panels; example: with Dash open, tapping this one opens
                                // Stop.
                                currentPanel = if (currentPanel == PanelState.Stop) {
                                    PanelState.None
                                } else {
                                    PanelState.Stop
                                }
                            }
                        },
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(
                                backgroundColorByThemeOrLight(
                                    false,
                                    useBright = isMapLight
                                )
                            )
                            .size(72.dp)
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.stop18),
                            contentDescription = null,
                            tint = foregroundColorByThemeOrLight(
                                false,
                                useInverse = isMapLight
                            )
                        )
                    }
                    IconButton(
                        onClick = {
                            if (LocationService.isRecording()) {
                                // Same toggle as the stop button, for the dash panel.
                                currentPanel = if (currentPanel == PanelState.Dash) {
                                    PanelState.None
                                } else {
                                    PanelState.Dash
                                }
                            }
                        },
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(
                                backgroundColorByThemeOrLight(
                                    false,
                                    useBright = isMapLight
                                )
                            )
                            .size(72.dp)
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.trip_origin),
                            contentDescription = null,
                            tint = foregroundColorByThemeOrLight(
                                false,
                                useInverse = isMapLight
                            )
                        )
                    }
                    IconButton(
                        onClick = {
                            if (LocationService.isRecording()) {
                                // Same toggle, for the mark panel.
                                currentPanel = if (currentPanel == PanelState.Mark) {
                                    PanelState.None
                                } else {
                                    PanelState.Mark
                                }
                            }
                        },
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(
                                backgroundColorByThemeOrLight(
                                    false,
                                    useBright = isMapLight
                                )
                            )
                            .size(72.dp)
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.flag_circle),
                            contentDescription = null,
                            tint = foregroundColorByThemeOrLight(
                                false,
                                useInverse = isMapLight
                            )
                        )
                    }
                }
                // Stop and Mark get a callback that sets the panel back to None. Dash gets none,
                // so it is closed only by tapping its button again.
                when (currentPanel) {
                    PanelState.Stop -> {
                        ConfirmStop(
                            isDark = isMapLight,
                            navController = navController,
                            onDismiss = { currentPanel = PanelState.None }
                        )
                    }

                    PanelState.Dash -> {
                        DashPanel(
                            isLightTheme = isMapLight,
                            navController = navController
                        )
                    }

                    PanelState.Mark -> {
                        // The mark panel receives the web view reference, which stays null until
                        // the page's web view has been created.
                        MarkPanel(
                            mapLight = isMapLight,
                            view = webView,
                            onDismiss = { currentPanel = PanelState.None },
                        )
                    }

                    PanelState.None -> {}
                }
                // Both buttons clear the model's give-up flag. Only the confirm button also starts
                // the location service again.
                if (giveUpNotification) {
                    AlertDialog(
                        onDismissRequest = {
                            model.resetGiveUpNotification()
                        },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    model.resetGiveUpNotification()
                                    LocationService.startService(context)
                                }
                            ) {
                                Text("重新定位")
                            }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = {
                                    model.resetGiveUpNotification()
                                }
                            ) {
                                Text("取消")
                            }
                        },
                        title = {
                            Text(
                                "定位异常", color = foregroundColorByThemeOrLight(
                                    false,
                                    useInverse = isMapLight
                                )
                            )
                        },
                        text = {
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text("天空环境不好或环境电磁干扰强")
                                // The pending track is still open (recording): continue it, or
                                // close it and start a new one.
                                UnClosedTrackText(mapLightState)()
                                ContinuePrevTrackButton(model, context)()
                                StartNewTrackButton(model)()
                            }
                        },
                        shape = MaterialTheme.shapes.small,
                        containerColor = backgroundColorByThemeOrLight(
                            false,
                            useBright = isMapLight
                        ),
                        textContentColor = foregroundColorByThemeOrLight(
                            false,
                            useInverse = isMapLight
                        ),
                    )
                }
                if (showConfirmLeave) {
                    // The confirm button goes to the track list without stopping the service, so
                    // recording keeps running. The dismiss-slot button stops the service, clears
                    // the give-up flag, and pops this screen off the back stack.
                    AlertDialog(
                        onDismissRequest = { showConfirmLeave = false },
                        confirmButton = {
                            Button(
                                modifier = Modifier.padding(end = 8.dp),
                                onClick = {
                                    showConfirmLeave = false
                                    navController.navigate(TrackListScreenRoute.route)
                                }
                            ) {
                                Text(text = "确认")
                            }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = {
                                    showConfirmLeave = false
                                    LocationService.stopService(context)
                                    model.resetGiveUpNotification()
                                    navController.popBackStack()
                                }
                            ) {
                                Text("结束并离开")
                            }
                        },
                        title = {
                            Text(
                                "提示", color = foregroundColorByThemeOrLight(
                                    false,
                                    useInverse = isMapLight
                                )
                            )
                        },
                        text = {
                            Text("确认离开?")
                        },
                        shape = MaterialTheme.shapes.small,
                        containerColor = backgroundColorByThemeOrLight(
                            false,
                            useBright = isMapLight
                        ),
                        textContentColor = foregroundColorByThemeOrLight(
                            false,
                            useInverse = isMapLight
                        ),
                    )
                }
                if (showImportFollow) {
                    // Full-screen dialog that does not use the platform width or decor insets. It
                    // shows how many follow points the model holds and the file picker for a new
                    // follow track, and closes on its button, on a pick or on dismiss.
                    Dialog(
                        onDismissRequest = { showImportFollow = false },
                        properties = DialogProperties(
                            usePlatformDefaultWidth = false,
                            decorFitsSystemWindows = false
                        )
                    ) {
                        Surface(
                            modifier = Modifier.fillMaxSize(),
                            color = MaterialTheme.colorScheme.surface
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                Text("导入跟随轨迹", style = MaterialTheme.typography.titleLarge)

                                // Collected again inside the dialog, so the count updates while
                                // the dialog is open.
                                val followPoints by model.followLocations.collectAsState()
                                Text("跟随轨迹点数: ${followPoints.size}")

                                Button(onClick = { showImportFollow = false }) {
                                    Text("关闭")
                                }
                                // Picks a GPX/KML file whose points become the follow track.
                                ImportFollowTrackPanel(model, importFollowState)()
                            }
                        }
                    }
                }


            }
        }
    }
}

// 辅助函数：请求其他必要权限
private fun requestOtherPermissions(
    permissionManager: PermissionManager,
    backgroundLocationLauncher: androidx.activity.result.ActivityResultLauncher<String>,
    activityRecognitionLauncher: androidx.activity.result.ActivityResultLauncher<String>,
    setProcessingState: (Boolean) -> Unit
) {
    // 1. 检查后台位置权限
    if (!permissionManager.hasBackgroundLocationPermission() && permissionManager.hasActivityRecognitionPermission()) {
        // If both permissions are missing, only the activity recognition prompt launches here;
        // its result callback then asks for background location. Each launch sets the busy flag
        // to true, and each launcher's result callback sets it back to false.
        setProcessingState(true)
        backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    // 2. 检查运动识别权限
    if (!permissionManager.hasActivityRecognitionPermission()) {
        setProcessingState(true)
        activityRecognitionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION)
    }
}

private fun isNotificationGranted(context: Context): Boolean {
    // POST_NOTIFICATIONS is a runtime permission only from API 33; below that, notifications count
    // as granted.
    return if (Build.VERSION.SDK_INT >= 33) {
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    } else {
        true
    }
}
