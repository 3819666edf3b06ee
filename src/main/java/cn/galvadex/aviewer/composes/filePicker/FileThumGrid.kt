/*
 * Shows a grid of file thumbnails, but only after storage permission is secured. Permission
 * checks, the settings round trip and file loading all run through SelectFileViewModel, whose
 * filesState picks what is drawn. The first pass shows a spinner, then fires the system permission
 * dialog once. If access is still missing, a permission page is shown, and it watches for a later
 * grant both when the activity resumes and by polling after the settings button is pressed. Once
 * files load, FileItemContent builds each grid cell, and FileThumItem draws one file as a video
 * frame, an image, or an icon with its name.
 */
package cn.galvadex.aviewer.composes.filePicker

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.SelectMark
import cn.galvadex.aviewer.utils.file.FileType
import cn.galvadex.aviewer.utils.file.FileTypeDetector
import cn.galvadex.aviewer.utils.permission.PermissionManager
import cn.galvadex.aviewer.utils.permission.PermissionRequest
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import kotlinx.coroutines.launch

/**
 * 文件缩略图网格
 */
@Composable
fun FileThumbnailGrid(
    fileType: FileType = FileType.Media, // 默认是Media
    cellSize: Dp = 60.dp,
    selectFileViewModel: SelectFileViewModel = hiltViewModel(),
    selected: Boolean = false,
    selectable: Boolean = true,
    isSingleSelect: Boolean = true,
    allowedExtensions: List<String>? = null,
    selectedUris: Set<Uri> = emptySet(),
    onSelect: (Uri) -> Unit = {},
    onClick: (Uri) -> Unit = {},
    onSelectionChange: (Set<Uri>) -> Unit = {}
) {
    // 获取文件列表
    val fileListState by selectFileViewModel.filesState.collectAsState()

    // 权限相关状态
    val permissionManager = remember { PermissionManager(selectFileViewModel.context) }
    // This scope belongs to the composition, so the settings polling loop started below is
    // cancelled when this composable leaves the screen.
    val coroutineScope = rememberCoroutineScope()

    // 权限状态
    var shouldShowPermissionRequest by remember { mutableStateOf(false) }
    // Guards the system permission dialog so it is launched at most once for this remembered
    // state; any later denial leads to the permission page instead.
    var hasRequestedPermission by remember { mutableStateOf(false) }
    // Starts true so a spinner shows until the first run of the effect below decides between
    // loading files and asking for permission.
    var isPermissionChecking by remember { mutableStateOf(true) }

    // 获取存储权限状态
    val requiredPermissions = remember { permissionManager.getRequiredStoragePermissions() }
    // Its allPermissionsGranted value is a key of the next effect, so a change in grants restarts
    // that effect.
    val permissionsState = rememberMultiplePermissionsState(requiredPermissions.toList())

    // 检查存储权限状态
    LaunchedEffect(permissionsState.allPermissionsGranted, hasRequestedPermission, fileType, allowedExtensions) {
        // 检查权限状态
        if (permissionsState.allPermissionsGranted) {
            // 有权限时，加载媒体文件
            shouldShowPermissionRequest = false
            isPermissionChecking = false
            // Runs on every restart with granted permissions, so changing fileType or
            // allowedExtensions reloads the list with the new filter.
            selectFileViewModel.loadFilesByType(fileType, allowedExtensions)
        } else {
            // 首次启动时尝试获取权限
            if (!hasRequestedPermission) {
                // 首次启动应用，先尝试请求权限
                hasRequestedPermission = true
                // If the dialog grants access, allPermissionsGranted flips to true, the effect
                // restarts and the first branch loads the files.
                permissionsState.launchMultiplePermissionRequest()
            } else {
                // 已经请求过权限但仍然没有权限，显示权限请求页面
                shouldShowPermissionRequest = true
                // Clearing the checking flag lets the when below fall through to the permission
                // page, since that branch is tested before the file state.
                isPermissionChecking = false
                // The error is also stored in the view model, but the permission page hides it
                // until access is granted and a load replaces it.
                selectFileViewModel.setErrorState("需要存储权限才能访问文件")
            }
        }
    }

    // 添加生命周期监听器，返回应用时自动检测权限
    val activity = LocalContext.current as? ComponentActivity
    // Keyed on Unit so it runs once, while repeatOnLifecycle reruns its block on every return to
    // RESUMED, such as coming back from system settings. If the context is not a
    // ComponentActivity, activity is null and no resume check happens.
    LaunchedEffect(Unit) {
        activity?.lifecycle?.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // 当应用重新获得焦点时检查权限
            if (shouldShowPermissionRequest) {
                // Only acts while the permission page is up, so normal resumes with access already
                // granted do not trigger a reload.
                if (permissionsState.allPermissionsGranted) {
                    // 权限已被授予，重新加载文件
                    shouldShowPermissionRequest = false
                    selectFileViewModel.loadFilesByType(fileType, allowedExtensions)
                }
            }
        }
    }

    // 根据权限和文件状态显示不同内容
    when {
        // Branch order matters: the spinner hides everything until the first check ends, and the
        // permission page takes precedence over any file state.
        isPermissionChecking -> {
            // 权限检查中，显示加载指示器
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }

        shouldShowPermissionRequest -> {
            // 显示权限请求页面
            PermissionRequest(
                title = "需要访问文件权限",
                text = "请允许访问您的照片、视频和文件。",
                onClick = {
                    // 直接打开系统设置页面，让用户手动授予权限
                    permissionManager.openAppSettings()
                    // 启动一个协程来周期性检查权限状态
                    coroutineScope.launch {
                        // 等待一段时间后开始检查
                        kotlinx.coroutines.delay(2000)
                        // 持续检查权限状态
                        var checksRemaining = 20  // 最多检查20次
                        // Waits 2000 ms, then checks up to 20 times, 500 ms apart. The checks fall
                        // at about 2.0 s, 2.5 s and so on up to 11.5 s, so polling ends about 12 s
                        // after the click. The loop stops early if the resume observer has already
                        // cleared shouldShowPermissionRequest. Each click starts its own loop.
                        while (checksRemaining > 0 && shouldShowPermissionRequest) {
                            val permissionGranted = permissionsState.allPermissionsGranted
                            if (permissionGranted) {
                                // 权限已被授予，更新UI状态
                                shouldShowPermissionRequest = false
                                // 重新加载文件
                                selectFileViewModel.loadFilesByType(fileType, allowedExtensions)
                                // Leaving here skips the final delay, so the reload happens once
                                // per grant from this loop.
                                break
                            }
                            checksRemaining--
                            // 等待500毫秒再次检查
                            kotlinx.coroutines.delay(500)
                        }
                    }
                }
            )
        }

        else -> {
            // fileListState is a delegated property and cannot be smart-cast, which is why each
            // branch below casts it explicitly.
            when (fileListState) {
                is FileListState.Loading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                is FileListState.Empty -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("没有文件", color = MaterialTheme.colorScheme.onSurface)
                    }
                }
                is FileListState.Error -> {
                    // The message may be null, in which case the generic load-failure text is
                    // shown.
                    val errorMessage = (fileListState as FileListState.Error).message
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            Text(
                                errorMessage ?: "加载文件时发生错误",
                                color = MaterialTheme.colorScheme.error
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // Retry repeats the same load with the current fileType and
                            // allowedExtensions.
                            Button(onClick = { selectFileViewModel.loadFilesByType(fileType, allowedExtensions) }) {
                                Text("重试")
                            }
                        }
                    }
                }
                is FileListState.Success -> {
                    val success = fileListState as FileListState.Success
                    val fileItems = success.items

                    // A Success with no items shows the same text as the Empty state.
                    if (fileItems.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("没有文件", color = MaterialTheme.colorScheme.onSurface)
                        }
                    } else {
                        // 离开组合时清除缓存
                        DisposableEffect(Unit) {
                            // Runs whenever this non-empty grid branch leaves composition, which
                            // includes switching to Loading on a reload as well as leaving the
                            // screen, so thumbnails are rebuilt afterwards.
                            onDispose {
                                // 清除缩略图缓存
                                selectFileViewModel.clearThumbnailCache()
                            }
                        }

                        // 使用 LazyVerticalGrid 渲染网格布局
                        LazyVerticalGrid(
                            columns = GridCells.Adaptive(cellSize),
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                            horizontalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // When selected is true, the selection becomes selectedUris plus the
                            // uri of every FileItem entry; other FileListItem kinds add nothing.
                            // For example, selectedUris {a} with FileItems b and c gives {a, b,
                            // c}. The helper is built once per grid content and reused for every
                            // index.
                            val itemContent = FileItemContent(
                                fileItems,
                                selectFileViewModel,
                                fileType,
                                if (selected) selectedUris + fileItems.filterIsInstance<FileListItem.FileItem>().map { it.uri } else selectedUris,
                                selectable,
                                isSingleSelect,
                                onClick
                            )
                            // Items are addressed by position with no key, and each cell receives
                            // the grid item scope as this plus its index.
                            items(fileItems.size) { index ->
                                itemContent(this, index)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 通用文件项 - 支持图片、视频和其他类型文件
 */
@Composable
fun FileThumItem(
    fileUri: Uri,
    fileType: FileType,
    selectFileViewModel: SelectFileViewModel,
    selected: Boolean = false,
    selectable: Boolean = false,
    onClick: (Uri) -> Unit,
    onLongClick: () -> Unit = {}
) {
    // 使用remember缓存FileInfo，只在fileUri变化时重新获取
    val fileInfo = remember(fileUri) { selectFileViewModel.getFileInfo(fileUri) }
    // The string form is the key for the view model's video thumbnail cache, both in the cached
    // lookup below and in the effect keys.
    val fileUriString = remember(fileUri) { fileUri.toString() }

    // 缓存视频缩略图
    var videoThumbnail by remember { mutableStateOf<ImageBitmap?>(selectFileViewModel.getCachedVideoThumbnail(fileUriString)) }

    // 使用LaunchedEffect在后台加载视频缩略图，而不是在组合阶段
    LaunchedEffect(fileInfo.isVideo, fileUriString) {
        // Loads only on a cache miss, so a thumbnail already cached by the view model is shown at
        // once without background work.
        if (fileInfo.isVideo && videoThumbnail == null) {
            // Assigning the result triggers recomposition. Until it arrives, or if it yields
            // nothing, the video branch below uses the Coil fallback.
            videoThumbnail = selectFileViewModel.loadVideoThumbnail(fileUri)
        }
    }

    // 使用remember缓存文件类型检测结果
    val isImageFile = remember(fileInfo) {
        // Either test is enough: the MIME type is checked first, and the file name catches files
        // whose MIME type does not mark them as images.
        FileTypeDetector.isImageFileByMimeType(fileInfo.mimeType) ||
                FileTypeDetector.isImageFile(fileInfo.fileName)
    }

    // Ratio 1 makes every cell square, with its width set by the grid's adaptive columns.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clipToBounds()
            .pointerInput(Unit) {
                // One detector handles both gestures, so a tap reports the uri and a long press
                // calls onLongClick with no argument.
                detectTapGestures(
                    onLongPress = { onLongClick() },
                    onTap = { onClick(fileUri) }
                )
            }
            .background(
                color = if (selectable && selected) {
                    // The light primary tint appears only when the cell is both selectable and
                    // selected; otherwise the background stays transparent.
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                } else {
                    Color.Transparent
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // 文件内容
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(4.dp))
                .background(Color.Transparent),
            contentAlignment = Alignment.TopStart
        ) {
            // Video is tested before image, so a video whose name or MIME type also matches an
            // image still gets the video thumbnail and play overlay.
            when {
                // 视频文件
                fileInfo.isVideo -> {
                    // videoThumbnail is a delegated var and cannot be smart-cast, hence the !!
                    // after this null check.
                    if (videoThumbnail != null) {
                        Image(
                            bitmap = videoThumbnail!!,
                            contentDescription = "视频缩略图",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // Fallback while no video frame is available: the video URI is handed
                        // straight to Coil with a crossfade.
                        val imageRequest = ImageRequest.Builder(selectFileViewModel.context)
                            .data(fileUri)
                            .crossfade(true)
                            .build()

                        AsyncImage(
                            model = imageRequest,
                            contentDescription = "视频缩略图",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                // 图片文件
                isImageFile -> {
                    // Images are loaded and cropped by Coil straight from the URI, with no view
                    // model cache involved.
                    val imageRequest = ImageRequest.Builder(selectFileViewModel.context)
                        .data(fileUri)
                        .crossfade(true)
                        .build()

                    AsyncImage(
                        model = imageRequest,
                        contentDescription = "缩略图",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                // 其他文件类型
                else -> {
                    // Files that are neither video nor image get a light gray tile with an icon
                    // and their name.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Gray.copy(alpha = 0.2f))
                            .alpha(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        // Only FileType.Zip gets the zip drawable; every other non-media file gets
                        // the generic file icon.
                        Icon(
                            painter = painterResource(
                                id = if (fileInfo.fileType == FileType.Zip)
                                    R.drawable.zip
                                else
                                    R.drawable.file
                            ),
                            contentDescription = "文件",
                            modifier = Modifier.size(32.dp),
                            tint = Color.Gray.copy(alpha = 0.5f)
                        )

                        // 显示文件名
                        Text(
                            text = fileInfo.fileName,
                            modifier = Modifier
                                .padding(8.dp)
                                .align(Alignment.BottomStart),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            // 视频文件添加播放图标覆盖
            if (fileInfo.isVideo) {
                // Drawn after the content inside the same Box, so it sits on top and dims the
                // thumbnail with 30% black behind the play icon.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.Black.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = "视频",
                        modifier = Modifier.size(32.dp)
                    )
                }
            }

            // 如果可选择，显示勾选标记
            if (selectable) {
                // Drawn last, so the mark sits above the thumbnail at the top start. Its click
                // goes to the same onClick as a tap, which leaves toggling to the caller.
                SelectMark(
                    selected = selected,
                    onClick = { onClick(fileUri) }
                )
            }

        }
    }
}
