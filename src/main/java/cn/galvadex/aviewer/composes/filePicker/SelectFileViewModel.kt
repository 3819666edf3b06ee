/*
 * Backs a file picker with two listing modes: browsing real directories from a fixed set of public
 * storage folders, or querying MediaStore for media types. In browse mode, pathStack holds the
 * breadcrumb trail. Every navigation method rewrites that stack first and then loads its last
 * entry, or shows the root folder list when the stack is empty. filesState carries Loading, Empty,
 * Success or Error for whichever mode ran last. loadFilesByType installs the file filter that
 * later directory loads apply, so a filter only takes effect for listings loaded after it is set.
 * selectedUris tracks a multi-selection that is independent of the current listing.
 */
package cn.galvadex.aviewer.composes.filePicker

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.utils.MediaUtil
import cn.galvadex.aviewer.utils.file.FileInfo
import cn.galvadex.aviewer.utils.file.FileInfoManager
import cn.galvadex.aviewer.utils.file.FileType
import cn.galvadex.aviewer.utils.file.FileTypeDetector
import cn.galvadex.aviewer.utils.file.MediaStoreQueryUtils
import cn.galvadex.aviewer.utils.permission.PermissionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class SelectFileViewModel @Inject constructor(
    private val mediaUtil: MediaUtil,
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context
) : BaseViewModel(userRepository, savedStateHandle, context) {

    /**
     * Built from the injected context; the three permission methods below delegate to it
     * unchanged.
     */
    private val permissionManager = PermissionManager(context)
    
    // 文件过滤器，默认显示所有文件
    private var currentFileFilter: (File) -> Boolean = { true }

    // 选中的文件URI集合
    private val _selectedUris = MutableStateFlow<Set<Uri>>(emptySet())
    /**
     * Because it is a Set, each Uri appears at most once. Writers replace the whole set rather
     * than mutating it, so the StateFlow sees a new value and emits.
     */
    val selectedUris: StateFlow<Set<Uri>> = _selectedUris.asStateFlow()

    // 使用StateFlow暴露文件列表状态
    private val _filesState = MutableStateFlow<FileListState>(FileListState.Empty)
    /**
     * Starts as Empty, so the UI shows an empty list until the first load or navigation.
     */
    val filesState: StateFlow<FileListState> = _filesState.asStateFlow()

    // 当前文件类型
    private var currentFileType: FileType = FileType.Media
    
    // 导航路径栈，存放路径字符串
    private val _pathStack = MutableStateFlow<List<String>>(emptyList())
    /**
     * Holds absolute paths, with the deepest entry last; an empty list means the root folder list.
     * currentPath below falls back to "/storage/emulated/0" while the stack is empty.
     */
    val pathStack = _pathStack.asStateFlow()

    // 当前路径，用于显示在头部
    val currentPath: StateFlow<String> = pathStack
        .map { if (it.isEmpty()) "/storage/emulated/0" else it.last() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "/storage/emulated/0")

    // 获取缓存的视频缩略图
    fun getCachedVideoThumbnail(uriString: String) = MediaUtil.getCached(uriString)

    /**
     * Suspends while the instance mediaUtil builds the bitmap. It returns null when no thumbnail
     * is produced, and callers must run it from a coroutine.
     */
    suspend fun loadVideoThumbnail(uri: Uri): ImageBitmap? = 
        mediaUtil.getVideoThumbnail(uri)

    // 清除缩略图缓存
    fun clearThumbnailCache() = MediaUtil.clearCache()

    /**
     * Replaces the filter only for later directory loads; the listing already in filesState is not
     * refreshed.
     */
    fun setFileFilter(filter: (File) -> Boolean) {
        currentFileFilter = filter
    }
    
    /**
     * Compares File.extension, the text after the last dot, case-insensitively: "Photo.JPG" gives
     * "jpg", which matches "JPG". Names without a dot have an empty extension, and an empty list
     * rejects every file. Directories are never filtered.
     */
    fun setAllowedExtensions(extensions: List<String>) {
        currentFileFilter = { file: File ->
            val extension = file.extension.lowercase()
            extensions.any { it.lowercase() == extension }
        }
    }

    /**
     * Pushes the path even if it equals the current top, so repeated taps stack duplicates. The
     * load itself runs asynchronously.
     */
    fun navigateToDirectory(path: String) {
        val newStack = _pathStack.value.toMutableList()
        newStack.add(path)
        _pathStack.value = newStack
        loadDirectoryContents(path)
    }

    /**
     * Index 0 is the root list; index i keeps the first i entries and loads stack[i-1]. For
     * example, [A, B, C] with index 2 becomes [A, B] and loads B. An index at or beyond the size
     * keeps the whole stack and reloads its top. The index must not be negative, since take
     * rejects negative counts.
     */
    fun navigateToPathIndex(index: Int) {
        if (index == 0) {
            // 从首页开始
            _pathStack.value = emptyList()
            loadRootDirectories()
        } else {
            // 弹出指定索引之后的路径
            val newPathStack = _pathStack.value.take(index)
            _pathStack.value = newPathStack
            
            val targetPath = newPathStack.lastOrNull()
            if (targetPath != null) {
                loadDirectoryContents(targetPath)
            } else {
                loadRootDirectories()
            }
        }
    }

    /**
     * Does nothing at the root. Otherwise it pops one entry and loads the new top, or the root
     * list if that pop emptied the stack.
     */
    fun navigateUp() {
        if (_pathStack.value.isNotEmpty()) {
            val newStack = _pathStack.value.dropLast(1)
            _pathStack.value = newStack
            
            val parentPath = newStack.lastOrNull()
            if (parentPath != null) {
                loadDirectoryContents(parentPath)
            } else {
                loadRootDirectories()
            }
        }
    }

    // 根目录列表，获取真实路径
    private val rootDirectories = listOf(
        "Documents", "Download", "Movies", "Music", 
        "Pictures", "Sounds", "DCIM"
    ).map { dirName ->
        // 获取真实路径
        when(dirName) {
            "DCIM" -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            "Pictures" -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            "Movies" -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            "Music" -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
            "Sounds" -> File(Environment.getExternalStorageDirectory(), "Sounds")
            "Download" -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            "Documents" -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
            else -> null
        }?.absolutePath ?: "/storage/emulated/0/$dirName"  // 获取失败时使用默认路径
    }

    /**
     * Runs synchronously on the calling thread and needs no disk access. Each item is named by its
     * last path segment, so the DCIM path is shown as "DCIM". Items keep the fixed order of
     * rootDirectories. The stack is cleared even when a caller has already cleared it, so every
     * entry point lands on the same state.
     */
    private fun loadRootDirectories() {
        _pathStack.value = emptyList()
        val files = rootDirectories.map { path ->
            val fileName = File(path).name
            FileListItem.DirectoryItem(fileName, path)
        }
        _filesState.value = FileListState.Success(files)
    }

    /**
     * Lists on the IO dispatcher in two passes: one for subdirectories and one for files, with
     * dot-prefixed names skipped in both. The current filter applies only to files. A null result
     * from listFiles (for example, an unreadable folder) adds nothing, so such a folder ends as
     * Empty.
     */
    private fun loadDirectoryContents(path: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val directory = File(path)
            // A missing path or a path to a regular file produces an Error rather than an empty
            // listing.
            if (directory.exists() && directory.isDirectory) {
                val items = mutableListOf<FileListItem>()
                
                // 添加子目录
                directory.listFiles { file -> 
                    file.isDirectory && !file.name.startsWith(".")
                }?.forEach { dir ->
                    items.add(FileListItem.DirectoryItem(dir.name, dir.absolutePath))
                }

                // 添加文件
                directory.listFiles { file -> 
                    file.isFile && !file.name.startsWith(".")
                }?.filter { file ->
                    currentFileFilter(file)  // 应用当前文件过滤器
                }?.forEach { file ->
                    items.add(FileListItem.FileItem(Uri.fromFile(file), file.name))
                }

                // Directories sort before files, then by case-insensitive name. For example,
                // [b.txt, Alpha/, a.zip] becomes [Alpha/, a.zip, b.txt].
                items.sortWith(
                    compareBy<FileListItem> { 
                        when (it) { 
                            is FileListItem.DirectoryItem -> 0 
                            else -> 1 
                        } 
                    }.thenBy { it.name.lowercase() }
                )

                _filesState.value = if (items.isEmpty()) {
                    FileListState.Empty
                } else {
                    FileListState.Success(items)
                }
            } else {
                _filesState.value = FileListState.Error("目录不存在")
            }
        }
    }

    // 直接导航到指定路径
    fun navigateToPath(path: String) {
        // Resets the stack to this single path, so breadcrumb index 1 returns here and navigateUp
        // goes straight to the root list.
        val newStack = listOf(path)
        _pathStack.value = newStack
        loadDirectoryContents(path)
    }

    fun hasStoragePermission(): Boolean = permissionManager.hasStoragePermission()

    fun getRequiredPermissions(): Array<String> = permissionManager.getRequiredStoragePermissions()

    fun checkPermissions(permissions: Array<String>): Boolean {
        return permissionManager.checkPermissions(permissions)
    }

    fun getFileInfo(uri: Uri) = FileInfoManager.getFileInfo(context, uri)

    /**
     * Lets the UI put its own errors, such as a refused permission, into the same state the list
     * observes.
     */
    fun setErrorState(message: String) {
        _filesState.value = FileListState.Error(message)
    }

    /**
     * The permission check fails fast: it sets Error and leaves currentFileType and the filter
     * unchanged. Loading is set before the coroutine starts, so observers see it immediately. The
     * Zip and File modes only install a filter and show the root list; their files appear once the
     * user navigates into a folder.
     */
    fun loadFilesByType(fileType: FileType, allowedExtensions: List<String>? = null) {
        if (!hasStoragePermission()) {
            _filesState.value = FileListState.Error("请先授予存储权限")
            return
        }

        currentFileType = fileType
        _filesState.value = FileListState.Loading  // 显式设置加载状态

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Called inside try so that the finally block always pairs it with a reset.
                setIsLoading(true)

                // 根据 fileType 选择目录浏览或 MediaStore 查询
                when (fileType) {
                    // Uses endsWith(".ext") rather than File.extension, so "a.tar.gz" matches
                    // "tar.gz" here but not in setAllowedExtensions. A name equal to "zip" with no
                    // dot is not matched.
                    FileType.Zip -> {
                        // ZIP 文件类型，使用目录浏览并按扩展名过滤（默认 .zip）
                        currentFileFilter = if (allowedExtensions != null) {
                            { file: File -> 
                                allowedExtensions.any { ext -> file.name.endsWith(".$ext", ignoreCase = true) }
                            }
                        } else {
                            { file: File -> file.name.endsWith(".zip", ignoreCase = true) }
                        }
                        // Called from the IO coroutine; it resets the stack and publishes the
                        // folder list from that thread.
                        loadRootDirectories()
                    }
                    FileType.File -> {
                        // 通用文件类型，使用目录浏览并根据 allowedExtensions 过滤文件
                        currentFileFilter = if (allowedExtensions != null) {
                            { file: File -> 
                                allowedExtensions.any { ext -> file.name.endsWith(".$ext", ignoreCase = true) }
                            }
                        } else {
                            { file: File -> true } // 不进行特定扩展名过滤，显示所有文件
                        }
                        loadRootDirectories()
                    }
                    else -> {
                        // 其他媒体文件类型，使用 MediaStore 查询
                        val mediaFiles = when (fileType) {
                            // Merges image and video results and orders them newest first by
                            // dateModified. The other types keep the order their query returns.
                            FileType.Media -> {
                                (MediaStoreQueryUtils.queryImageFiles(context) + 
                                 MediaStoreQueryUtils.queryVideoFiles(context))
                                    .sortedByDescending { it.dateModified }
                            }
                            FileType.Videos -> MediaStoreQueryUtils.queryVideoFiles(context)
                            FileType.Images -> MediaStoreQueryUtils.queryImageFiles(context)
                            FileType.Audio -> MediaStoreQueryUtils.queryAudioFiles(context)
                            FileType.Documents -> MediaStoreQueryUtils.queryDocumentFiles(context)
                            else -> emptyList()
                        }

                        // 应用扩展名过滤器
                        val filteredMediaFiles = if (allowedExtensions != null) {
                            // Filters by item name, so a name without an extension is dropped
                            // whenever a list is given. An empty list yields Empty.
                            mediaFiles.filter { mediaItem ->
                                allowedExtensions.any { ext -> mediaItem.name.endsWith(".$ext", ignoreCase = true) }
                            }
                        } else {
                            mediaFiles
                        }

                        // Caches a FileInfo for each item under uri.toString() before building the
                        // row. dateModified is scaled by 1000, so 1,700,000,000 is stored as
                        // 1,700,000,000,000.
                        val fileItems = filteredMediaFiles.map { mediaItem ->
                            // 缓存文件信息
                            FileInfoManager.putFileInfo(
                                mediaItem.uri.toString(),
                                FileInfo(
                                    fileName = mediaItem.name,
                                    mimeType = mediaItem.mimeType,
                                    fileType = FileTypeDetector.detectFileType(mediaItem.name, mediaItem.mimeType),
                                    timestamp = mediaItem.dateModified * 1000L,
                                    isVideo = mediaItem.isVideo,
                                    fileSize = mediaItem.size
                                )
                            )
                            
                            FileListItem.FileItem(mediaItem.uri, mediaItem.name)
                        }

                        _filesState.value = if (fileItems.isEmpty()) {
                            FileListState.Empty
                        } else {
                            FileListState.Success(fileItems)
                        }
                    }
                }

            } catch (e: Exception) {
                // Any exception from a query or from building the listing ends here. A null
                // exception message shows up as "null" in the error text.
                Log.e(SysConfig.TAG, "加载失败", e)
                _filesState.value = FileListState.Error("加载失败: ${e.message}")
            } finally {
                // Clears the flag only if it is still set, so an earlier reset is not repeated.
                if (isLoading.value) {
                    setIsLoading(false)
                }
            }
        }
    }

    /**
     * Decides by file name only; see isImageFileByMimeType when a MIME type is available.
     */
    fun isImageFile(fileName: String): Boolean {
        return FileTypeDetector.isImageFile(fileName)
    }

    /**
     * Accepts a null MIME type and passes it through to FileTypeDetector.
     */
    fun isImageFileByMimeType(mimeType: String?): Boolean {
        return FileTypeDetector.isImageFileByMimeType(mimeType)
    }

    // 切换文件选择状态
    fun toggleFileSelection(uri: Uri) {
        // Copies the set before changing it and then assigns the copy, so the flow emits a new
        // value. Toggling the same Uri twice restores the original selection.
        val currentSet = _selectedUris.value.toMutableSet()
        if (currentSet.contains(uri)) {
            currentSet.remove(uri)
        } else {
            currentSet.add(uri)
        }
        _selectedUris.value = currentSet
    }

    // 清空选择
    fun clearSelection() {
        // Clears only the selection; filesState and the path stack are untouched.
        _selectedUris.value = emptySet()
    }

    // 检查文件是否被选中
    fun isFileSelected(uri: Uri): Boolean {
        // Reads the current snapshot and is not reactive; observe selectedUris to follow changes.
        return _selectedUris.value.contains(uri)
    }

    // 委托给统一工具类获取文件类型描述
    fun getFileTypeFromExtension(fileName: String): String {
        // Returns a descriptive string derived from the file name, not a FileType value.
        return FileTypeDetector.getFileTypeString(fileName)
    }
}
