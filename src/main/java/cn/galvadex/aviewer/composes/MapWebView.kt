/*
 * Shows a map page inside a WebView, with a floating back button, an overflow menu and a vertical
 * toolbar drawn on top of it. App settings are read from a view model and turned into a config
 * map. That map feeds the WebView's user agent when the view is first built and, through injected
 * JavaScript, any later map source or key change. Toolbar buttons talk to the page through
 * sendCommandToWebView, and a main-frame load error opens a dialog that can reload the page. When
 * the composable leaves the composition, releaseWebViewResources tears the WebView down on the
 * main dispatcher.
 */
package cn.galvadex.aviewer.composes

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.webkit.WebViewAssetLoader
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.modules.settings.AppSettingViewModel
import cn.galvadex.aviewer.modules.settings.LatLng
import cn.galvadex.aviewer.modules.settings.MapSource
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelPanel
import cn.galvadex.aviewer.ui.theme.backgroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.title8
import cn.galvadex.aviewer.utils.sendCommandToWebView
import cn.galvadex.aviewer.utils.location.LocationDataManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hosts the map WebView and its overlays. The WebView itself is only created once the settings
 * have loaded. The caller gets the instance through onWebViewInitialized, through the bottom
 * LaunchedEffect, and as the webView argument of TravelLabelPanel. onWebViewInitialized is called
 * from the factory and again from the LaunchedEffect, so it can see the same instance twice.
 */
@Composable
fun MapWebView(
    url: String,
    travelLabel: String? = null,
    onConsoleMessage: (ConsoleMessageData) -> Unit,
    onWebViewInitialized: (WebView) -> Unit = {},
    navController: NavController,
    onBack: () -> Unit = { navController.popBackStack() },
    menuItems: List<MenuItem> = emptyList(), // 自定义菜单项
    onMenuClick: (String) -> Unit = {},     // 菜单点击回调
    toolbarIcons: List<ToolbarIconItem> = emptyList(), // 工具栏按钮
    onToolbarClick: (String) -> Unit = {},  // 工具栏点击
    mapLightState: ((Boolean) -> Unit)?=null,
    content: (@Composable () -> Unit)? = null
) {
    // Used for the asset path handler and for the location toast.
    val context = LocalContext.current
    // The WebView's chrome client is built once; it calls the caller's latest handler, so the
    // handler sees the caller's current data rather than that of the composition that built it.
    val currentOnConsoleMessage by rememberUpdatedState(onConsoleMessage)
    // Set by the AndroidView factory and update blocks. It is read by the JavaScript effect, the
    // toolbar commands, the travel label panel, the error dialog's reload and the dispose cleanup.
    // Because it is state, setting it also triggers the LaunchedEffect at the bottom of this
    // function.
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Set only when a main-frame request fails; cleared by either dialog button or by dismissing
    // the dialog.
    var showErrorDialog by remember { mutableStateOf(false) }
    var showMenu by remember { mutableStateOf(false) }
    var showTravelLabel by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf("") }
    // Reset to false at the start of each update load and set true in onPageFinished. It gates the
    // JavaScript config push, but it is not one of that effect's keys, so a later true value alone
    // does not rerun the effect.
    var isPageLoaded by remember { mutableStateOf(false) }
    // True after the vector or image map buttons, false after the dark vector one. It picks the
    // bright or inverse colours for every overlay control and is reported through mapLightState.
    var mapLight by remember { mutableStateOf(true) }
    // Flips to true once, the first time settings arrive with isLoaded set, and is never reset.
    // Until then only the loading indicator is shown.
    var isDataReady by remember { mutableStateOf(false) }
    // Read only inside the AndroidView factory, which runs once per created WebView. Later changes
    // therefore never reach the user agent; they go to the page through the JavaScript effect
    // instead.
    var webViewConfig by remember { mutableStateOf<Map<String, String>?>(null) }

    val appSettingViewModel: AppSettingViewModel = hiltViewModel()
    // Each new settings value restarts the LaunchedEffect keyed on appSettings below.
    val appSettings by appSettingViewModel.appSettings.collectAsState()

    var lastMapCenter by  remember { mutableStateOf<LatLng?>(null) }

    // 记录当前地图源
    var currentMapSource by remember { mutableStateOf<MapSource?>(null) }
    // 当前地图密钥
    var currentMapSourceKey by remember { mutableStateOf("") }
    // 控制工具栏显示/隐藏
    var isToolbarVisible by remember { mutableStateOf(true) }
    val preferences = remember {
        context.getSharedPreferences("map_source_key_prefs", Context.MODE_PRIVATE)
    }

    // 根据 URL 类型创建相应的资源加载器
    val isHttpAsset = remember(url) {
        // Remembered per url. True only for urls on the WebView asset domain, which decides
        // whether loader is built.
        url.startsWith("https://appassets.androidplatform.net")
    }

    // Rebuilt when url changes. It is non-null only when the current url is on the asset domain.
    val loader = remember(url) {
        // For asset-domain urls, requests under the /vue/ path are answered from the app's assets.
        // Other paths give a null response from the loader, and the WebView then loads them
        // normally.
        if (isHttpAsset) {
            WebViewAssetLoader.Builder()
                .setDomain("appassets.androidplatform.net")
                .addPathHandler("/vue/", WebViewAssetLoader.AssetsPathHandler(context))
                .build()
        } else {
            null
        }
    }

    // The WebViewClient is created once in the factory. Reading the loader through this updated
    // state lets that client use the loader for the current url, not the one that existed when the
    // client was made.
    val currentLoader by rememberUpdatedState(loader)

    // The source, key and centre are copied into local state even before the settings are marked
    // loaded. This means the JavaScript effect can see them as soon as they change. The config map
    // is only built, and isDataReady only set, after isLoaded is true.
    LaunchedEffect(appSettings) {
        currentMapSource = appSettings.mapSource
        // A source with no stored key gives an empty key string.
        currentMapSourceKey = appSettings.mapSourceKeys[appSettings.mapSource] ?: ""
        lastMapCenter = appSettings.lastMapCenter
        if (!appSettings.isLoaded)
            return@LaunchedEffect
        // mapCenter is ordered lng,lat,alt. With no saved centre it becomes "116.391,39.905,35.6";
        // with a saved centre whose alt is null, the third value falls back to 35.6.
        webViewConfig = mapOf(
            "mapSource" to currentMapSource!!.name,
            "mapKey" to currentMapSourceKey,
            "mapCenter" to "${lastMapCenter?.lng ?: 116.391},${lastMapCenter?.lat ?: 39.905},${lastMapCenter?.alt ?: 35.6}"
        )
        // Set after webViewConfig, so the factory that this unlocks always finds a non-null
        // config.
        isDataReady=true
    }

    // Runs on first composition with true and again on every change, so the caller always learns
    // the starting brightness.
    LaunchedEffect ( mapLight ) {
        mapLightState?.invoke(mapLight)
    }

    // 地图源或密钥变化后更新WebView
    LaunchedEffect(currentMapSource, currentMapSourceKey) {
        // 直接将 Kotlin 变量传递给 JavaScript
        if ( isPageLoaded && webView != null && currentMapSource != null) {
            // Gson turns each map into a JSON object literal, so the source name and key arrive as
            // quoted, escaped JavaScript strings. The same payload is stored on window.appConfig
            // and sent as the event detail. The effect does not run for the very first load: when
            // the keys first get values, the page is usually not loaded yet, so that first config
            // reaches the page only through the user agent.
            val jsCode = """
                // 更新全局变量
                window.appConfig = ${Gson().toJson(mapOf(
                    "mapSource" to currentMapSource!!.name,
                    "mapKey" to currentMapSourceKey
                ))};
                
                // 触发自定义事件
                if (typeof window.dispatchEvent === 'function') {
                    const event = new CustomEvent('appConfigLoaded', {
                        detail: ${Gson().toJson(mapOf(
                "mapSource" to currentMapSource!!.name,
                "mapKey" to currentMapSourceKey
            ))}
                    });
                    window.dispatchEvent(event);
                }
            """.trimIndent()

            // A null callback means any value the script returns is ignored.
            webView?.evaluateJavascript(jsCode, null)
        }
    }

    // 释放资源
    DisposableEffect(Unit) {
        // Runs when MapWebView leaves the composition and hands over whatever instance webView
        // holds at that moment; a null value is ignored by the release function.
        onDispose {
            releaseWebViewResources(webView)
        }
    }

    // Layers in drawing order: the WebView or loading indicator, then the top-left buttons, then
    // the top-right toolbar column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.onSurface)
    ) {
        val mapModuleLoadError = stringResource(R.string.MapModuleLoadError)
        // Shown until the settings have loaded at least once.
        if (!isDataReady){
            ShowLoading()
        }
        else {
            // factory builds the WebView once. Each run of update marks the page as not loaded,
            // stores the view and loads url again, so a new url restarts the page and the loaded
            // flag.
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // ✅ 把自己挂满容器
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // JavaScript and DOM storage are turned on for the map page. LOAD_NO_CACHE
                        // makes every load skip the HTTP cache.
                        settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            useWideViewPort = true
                            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                            loadsImagesAutomatically = true
                            mediaPlaybackRequiresUserGesture = false
                            cacheMode = WebSettings.LOAD_NO_CACHE
                            // Passes the config to the page through the user agent, for example
                            // "MapSource:NAME_vec,MapKey:,MapCenter:116.391,39.905,35.6" for a
                            // source named NAME with no key. A missing mapCenter would print as
                            // "null" because it has no fallback.
                            userAgentString =
                                "MapSource:${webViewConfig?.get("mapSource") ?: "unknown"}_vec" +
                                        ",MapKey:${webViewConfig?.get("mapKey") ?: "unknown"}" +
                                        ",MapCenter:${webViewConfig?.get("mapCenter")}"
                        }
                        webViewClient = object : WebViewClient() {
                            override fun shouldInterceptRequest(
                                view: WebView?,
                                request: WebResourceRequest?
                            ): WebResourceResponse? {
                                // 本地资源交给资源加载器处理
                                val assetLoader = currentLoader
                                // With a non-asset url the loader is null, so every request goes
                                // through the default handling.
                                if (assetLoader != null && request != null) {
                                    // The loader's result may be null for paths outside its
                                    // handler, which lets the WebView fetch that resource itself.
                                    return assetLoader.shouldInterceptRequest(request.url)
                                }
                                return super.shouldInterceptRequest(view, request)
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                // This only sets the flag; the config effect is not rerun by it.
                                isPageLoaded = true
                            }

                            override fun onReceivedError(
                                view: WebView?,
                                request: WebResourceRequest?,
                                error: WebResourceError?
                            ) {
                                super.onReceivedError(view, request, error)
                                // Only a failure of the page itself opens the dialog; failed
                                // sub-resources such as images or scripts are ignored.
                                if (request?.isForMainFrame == true) {
                                    errorMessage = error?.description?.toString() ?: ""
                                    showErrorDialog = true
                                }
                            }
                        }
                        webChromeClient = object : WebChromeClient() {
                            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                                // A null message is dropped, not forwarded.
                                consoleMessage?.let {
                                    // Goes through the updated-state wrapper, so the caller's
                                    // newest handler gets each message.
                                    currentOnConsoleMessage.invoke(
                                        ConsoleMessageData(it.message(), it.lineNumber(), it.sourceId())
                                    )
                                }
                                return super.onConsoleMessage(consoleMessage)
                            }
                        }
                        // Draws the WebView into a hardware layer.
                        setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        webView = this
                        onWebViewInitialized(this)
                        // A static switch that turns off remote debugging for every WebView in the
                        // process, not just this one.
                        WebView.setWebContentsDebuggingEnabled(false)
                    }
                },
                update = { webView_view ->
                    isPageLoaded=false
                    webView = webView_view
                    webView_view.loadUrl(url)
                }
            )
        }


        // 操作按钮
        if (isToolbarVisible) {
            // The back and menu buttons disappear together with the toolbar when it is hidden.
            Row(
                modifier = Modifier
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // onBack defaults to popping the navigation back stack.
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(
                            backgroundColorByThemeOrLight(
                                useVariant = false,
                                useBright = mapLight
                            )
                        )
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "",
                        tint = foregroundColorByThemeOrLight(
                            useOnSurface = false,
                            useInverse = mapLight
                        )
                    )
                }
                IconButton(
                    onClick = { showMenu = true },
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .clip(CircleShape)
                        .background(
                            backgroundColorByThemeOrLight(
                                useVariant = false,
                                useBright = mapLight
                            )
                        )
                ) {
                    Icon(
                        imageVector = Icons.Filled.MoreVert,
                        contentDescription = "",
                        tint = foregroundColorByThemeOrLight(
                            useOnSurface = false,
                            useInverse = mapLight
                        )
                    )
                }
                // Opened by the button above and closed by either a selection or a dismiss.
                DropdownMenu(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false },
                    modifier = Modifier.background(
                        backgroundColorByThemeOrLight(
                            useVariant = false,
                            useBright = mapLight
                        )
                    )
                ) {
                    // 打开标绘面板
                    if (travelLabel != null) {
                        // Appears only when a travelLabel id was passed in; choosing it opens
                        // TravelLabelPanel below.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = "标绘",
                                    color = foregroundColorByThemeOrLight(
                                        useOnSurface = false,
                                        useInverse = mapLight
                                    )
                                )
                            },
                            onClick = {
                                showTravelLabel = true
                                showMenu = false
                            }
                        )
                    }
                    // Each custom item closes the menu first and then passes its action string to
                    // onMenuClick.
                    menuItems.forEach { item ->
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = item.text,
                                    color = foregroundColorByThemeOrLight(
                                        useOnSurface = false,
                                        useInverse = mapLight
                                    )
                                )
                            },
                            onClick = {
                                showMenu = false
                                onMenuClick(item.action)
                            }
                        )
                    }
                }
            }
        }
        // 📌 工具栏（右上角）
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The show/hide toggle sits outside the isToolbarVisible check, so it stays on screen
            // and can bring the hidden controls back.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(5.dp))
                    .background(
                        (backgroundColorByThemeOrLight(
                            useVariant = false,
                            useBright = mapLight
                        ))
                    )
                    .padding(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 切换隐藏/显示
                IconButton(
                    onClick = { isToolbarVisible = !isToolbarVisible },
                    modifier = Modifier.size(24.dp)
                ) {
                    // The drawable follows the current visibility state.
                    Icon(
                        imageVector = ImageVector.vectorResource(
                            if (isToolbarVisible) R.drawable.show else R.drawable.hide
                        ),
                        contentDescription = "",
                        modifier = Modifier.size(18.dp),
                        tint = foregroundColorByThemeOrLight(
                            useOnSurface = false,
                            useInverse = mapLight
                        )
                    )
                }
                if (isToolbarVisible) {
                    // 定位
                    Spacer(Modifier.height(20.dp))
                    // A position of exactly 0,0 is treated as not yet available: a toast is shown
                    // and no command is sent. Otherwise the payload is "lng,lat,alt,bearing", for
                    // example "116.4,39.9,50.0,90.0".
                    IconButton(
                        onClick = {
                            val location = LocationDataManager.currentLocate.value
                            if (location.location.longitude==0.0&&location.location.latitude==0.0) {
                                Toast.makeText(context, "正在获取定位...", Toast.LENGTH_SHORT).show()
                                return@IconButton
                            }
                            sendCommandToWebView(
                                webView,
                                "locate",
                                "${location.location.longitude},${location.location.latitude}," +
                                        "${location.location.altitude},${location.location.bearing}"
                            )
                        },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.locationdark),
                            contentDescription = "定位",
                            modifier = Modifier.size(18.dp),
                            tint = foregroundColorByThemeOrLight(
                                useOnSurface = false,
                                useInverse = mapLight
                            )
                        )
                    }
                    // 矢量地图
                    Spacer(Modifier.height(20.dp))
                    // Sends the source name plus a style suffix, for example NAME becomes
                    // "NAME_vec". This button and the image one set mapLight to true; the dark
                    // vector button sets it to false, which inverts the overlay colours.
                    IconButton(
                        onClick = {
                            sendCommandToWebView(
                                webView, "maptype",
                                currentMapSource!!.name + "_vec"
                            );
                            mapLight = true
                        },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.mapdark),
                            contentDescription = "",
                            modifier = Modifier.size(18.dp),
                            tint = foregroundColorByThemeOrLight(
                                useOnSurface = false,
                                useInverse = mapLight
                            )
                        )
                    }
                    // 影像地图
                    Spacer(Modifier.height(20.dp))
                    // Image style: the source name plus "_img".
                    IconButton(
                        onClick = {
                            sendCommandToWebView(
                                webView, "maptype",
                                currentMapSource!!.name + "_img"
                            );
                            mapLight = true
                        },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.satellite),
                            contentDescription = "",
                            modifier = Modifier.size(18.dp),
                            tint = foregroundColorByThemeOrLight(
                                useOnSurface = false,
                                useInverse = mapLight
                            )
                        )
                    }
                    // 黑色矢量地图
                    Spacer(Modifier.height(20.dp))
                    // Dark vector style: the source name plus "_vec_dark". This is the only map
                    // type that makes the overlays use the dark colour scheme.
                    IconButton(
                        onClick = {
                            sendCommandToWebView(
                                webView, "maptype",
                                currentMapSource!!.name + "_vec_dark"
                            );
                            mapLight = false
                        },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.sun),
                            contentDescription = "",
                            modifier = Modifier.size(18.dp),
                            tint = foregroundColorByThemeOrLight(
                                useOnSurface = false,
                                useInverse = mapLight
                            )
                        )
                    }
                    // Caller-supplied buttons are added after the built-in ones, each passing its
                    // action string to onToolbarClick.
                    toolbarIcons.forEach { icon ->
                        Spacer(Modifier.height(20.dp))
                        IconButton(
                            onClick = {
                                onToolbarClick(icon.action)
                            },
                            modifier = Modifier.size(24.dp)
                        ) {
                            Icon(
                                imageVector = ImageVector.vectorResource(icon.iconResId),
                                contentDescription = "",
                                modifier = Modifier.size(18.dp),
                                tint = foregroundColorByThemeOrLight(
                                    useOnSurface = false,
                                    useInverse = mapLight
                                )
                            )
                        }
                    }
                }
            }
            // Caller content sits below the toolbar panel and is hidden along with it.
            if (isToolbarVisible) {
                content?.invoke()
            }
        }
    }

    // 标绘面板
    if(showTravelLabel&&isToolbarVisible&&travelLabel!=null){
        // The panel needs the toolbar to be visible. Hiding the toolbar removes the panel but
        // leaves showTravelLabel true, so the panel comes back when the toolbar is shown again.
        TravelLabelPanel(
            trackId = travelLabel,
            webView = webView,
            onDismiss = {
                showTravelLabel = false
            }
        )
    }

    // 错误对话框
    if (showErrorDialog) {
        // The confirm button reloads the current page. The dismiss button pops the back stack
        // directly, without going through onBack.
        AlertDialog(
            onDismissRequest = { showErrorDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        webView?.reload()
                        showErrorDialog = false
                    },
                    shape = RoundedCornerShape(8.dp)
                ) { Text("") }
            },
            dismissButton = {
                Button(
                    onClick = { navController.popBackStack() },
                    shape = RoundedCornerShape(8.dp)
                ) { Text("") }
            },
            title = {
                Text(
                    text = stringResource(R.string.LoadError),
                    color = foregroundColorByThemeOrLight(
                        useOnSurface = false,
                        useInverse = mapLight
                    ),
                    style = title8()
                )
            },
            text = { Text(text = stringResource(R.string.MapModuleLoadError) + errorMessage) },
            shape = RoundedCornerShape(12.dp),
            containerColor = backgroundColorByThemeOrLight(
                useVariant = false,
                useBright = mapLight
            ),
            textContentColor = foregroundColorByThemeOrLight(
                useOnSurface = false,
                useInverse = mapLight
            )
        )
    }
    // 通知外部 WebView 已创建
    LaunchedEffect(webView) {
        // Runs again each time webView changes to a different instance and passes that instance to
        // the callback.
        webView?.let(onWebViewInitialized)
    }
}

/**
 * 释放WebView资源
 */
fun releaseWebViewResources(webView: WebView?) {
    // The cleanup is launched on the main dispatcher, so it runs after onDispose returns rather
    // than inside it. A null view does nothing.
    webView?.let { wv ->
        // 在主线程中执行
        CoroutineScope(Dispatchers.Main).launch {
            // Loading stops first and about:blank replaces the page, so the old page is let go
            // before the view is destroyed.
            try {
                // 停止加载
                wv.stopLoading()

                // 暂停WebView
                wv.onPause()
                // 清除历史记录
                wv.clearHistory()

                // 加载空白页面，避免持有当前页面
                wv.loadUrl("about:blank")

                // Child views and listeners are removed before destroy.
                wv.removeAllViews()
                // 移除所有监听器
                wv.setOnTouchListener(null)
                // Key and focus listeners are cleared together with the touch listener.
                wv.setOnKeyListener(null)
                wv.setOnFocusChangeListener(null)

                // 清除WebChromeClient
                wv.webChromeClient = null

                // 清除WebViewClient
                wv.webViewClient = WebViewClient()
            } finally {
                // 最后调用destroy
                wv.destroy()
            }
        }
    }
}
