/*
 * Backs the track list screen: it loads tracks for the current search text, turns them into a flat
 * list of pinned, year and month headers with track rows, and runs the selection, import, delete,
 * merge, pin, lock and rename actions. Data moves one way: `_searchText` goes through a debounced
 * `loadTracks` into `_allTracks`, and every new `_allTracks` value rebuilds `_trackListItems`.
 * Selection is held twice, as UUIDs in `_selectedIdsFlow` and as positions in `_allTracks` in
 * `_itemSelectedStates`, so every selection method updates both. The actions write to the
 * repositories first and then either patch `_allTracks` in place or reload it with a one-shot
 * query.
 */
package cn.galvadex.aviewer.modules.tracks

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.entities.FileCountEntity
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.data.entities.UserEntity
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelRepository
import cn.galvadex.aviewer.modules.travelMedias.TravelMediaRepository
import cn.galvadex.aviewer.utils.SvgTrackCreator
import cn.galvadex.aviewer.utils.location.GpxParser
import cn.galvadex.aviewer.utils.location.KmlParser
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class TrackListViewModel @Inject constructor(
    private val trackRepository: TrackRepository,
    private val fileCountRepository: FileCountRepository,
    private val travelLabelRepository: TravelLabelRepository,
    private val travelMediaRepository: TravelMediaRepository,
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context
) : BaseViewModel(userRepository, savedStateHandle, context){

    /**
     * Set in the init coroutine from getCurrentUser before the first load; reading it before that
     * coroutine reaches this point throws UninitializedPropertyAccessException.
     */
    lateinit var user: UserEntity

    /**
     * `total` is the batch size and `processed` is how many files were finished before the current
     * one. The last emission of a batch has processed == total and no file name.
     */
    data class ImportProgress(
        val total: Int,
        val processed: Int,
        val failed: Int = 0,
        val currentFileName: String? = null
    )

    // 导入进度状态
    internal val _importProgress = MutableStateFlow<ImportProgress?>(null)
    /**
     * Null until the first import starts; nothing here sets it back to null, so it keeps the final
     * progress of the last batch.
     */
    val importProgress: StateFlow<ImportProgress?> = _importProgress.asStateFlow()

    // 展开状态管理
    private val _yearExpanded = MutableStateFlow<Map<Int, Boolean>>(emptyMap())
    /**
     * Expansion flags keyed by (year, month); a missing key means expanded, so a new group starts
     * open.
     */
    private val _monthExpanded = MutableStateFlow<Map<Pair<Int, Int>, Boolean>>(emptyMap())

    // 直接暴露组合后的列表项
    private val _trackListItems = MutableStateFlow<List<TrackListItem>>(emptyList())
    /**
     * Flat list of headers and track rows, rebuilt only by updateTrackListItems.
     */
    val trackListItems: StateFlow<List<TrackListItem>> = _trackListItems.asStateFlow()


    private var _isSelectState = MutableStateFlow(false)

    var isSelectState: StateFlow<Boolean> = _isSelectState.asStateFlow()


    /**
     * The selected track UUIDs; the delete, merge, pin, lock and rename actions read this list.
     */
    private val _selectedIdsFlow = MutableStateFlow<List<UUID>>(emptyList())
    val selectedIdsFlow: StateFlow<List<UUID>> = _selectedIdsFlow.asStateFlow()

    /**
     * Keyed by the track's position in `_allTracks`, not by UUID, so it must be cleared or set
     * together with `_selectedIdsFlow` or the two disagree.
     */
    private val _itemSelectedStates = mutableStateMapOf<Int, Boolean>()
    val itemSelectedStates: SnapshotStateMap<Int, Boolean> = _itemSelectedStates

    /**
     * Starts empty; the init collector drops this first value because the third init coroutine
     * already loads with it.
     */
    internal val _searchText = MutableStateFlow("")

    /**
     * Result of the current search query; every new value triggers a rebuild of `_trackListItems`
     * through the init collector.
     */
    internal val _allTracks = MutableStateFlow<List<TrackEntity>>(emptyList())
    val allTracks: StateFlow<List<TrackEntity>> = _allTracks.asStateFlow()


    /**
     * A single-parallelism IO dispatcher, so importMultipleTracks runs its files one after another
     * and never in parallel within this dispatcher.
     */
    private val limitedDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * While true, empty results are ignored and `_allTracks` stays at its initial empty list. The
     * first non-empty emission clears it for good.
     */
    private var isInitialLoad = true

    // 是否需要滚动到顶部的标记
    private val _shouldScrollToTop = MutableStateFlow(false)
    val shouldScrollToTop: StateFlow<Boolean> = _shouldScrollToTop.asStateFlow()

    // 高亮显示的轨迹ID
    private val _highlightedTrackId = MutableStateFlow<UUID?>(null)
    val highlightedTrackId: StateFlow<UUID?> = _highlightedTrackId.asStateFlow()


    /**
     * The running collection of the repository flow; loadTracks cancels it so only the newest
     * query writes to `_allTracks`.
     */
    private var tracksJob: Job? = null


    init {
        viewModelScope.launch {
            // With debounce(300), typing "abc" within 300 ms starts one load for "abc" instead of
            // three. distinctUntilChanged then skips a settled value equal to the previous one.
            _searchText.drop(1)  // 忽略初始值
                .debounce(300)   // 300毫秒防抖，避免频繁搜索
                .distinctUntilChanged()  // 只有值真正变化时才执行
                .collect { query ->
                    loadTracks(query)
                }
        }

        viewModelScope.launch {
            // StateFlow replays its current value to a new collector, so this also builds the list
            // once at start, from the empty initial value.
            allTracks
                .collect { tracks ->
                    updateTrackListItems()
                }
        }

        viewModelScope.launch {
            // Runs in the same coroutine as the load below, so the user is always fetched before
            // the first query starts.
            user = getCurrentUser()
            loadTracks(_searchText.value) // 初始加载全部
        }
    }

    fun searchTracks(query: String) {
        _searchText.value = query
    }

    /**
     * The repository result is collected as a stream, so this job keeps updating `_allTracks`
     * after each emission until the next search cancels it.
     */
    internal fun loadTracks(searchText: String) {
        tracksJob?.cancel()
        tracksJob = viewModelScope.launch {
            try {

                // An empty emission during the initial load leaves the list untouched; every later
                // emission, empty or not, replaces `_allTracks`.
                trackRepository.getAllTracks(searchText)
                    .collect { tracks ->

                        if (isInitialLoad && tracks.isEmpty()) {
                            // 初始加载且数据为空，继续显示加载状态
                            // 不更新 _allTracks，保持初始空列表
                        } else {
                            // 如果有数据，更新列表
                            _allTracks.value = tracks
                            if (isInitialLoad) {
                                isInitialLoad = false
                            }
                        }
                    }
            } catch (e: Exception) {
                // 被新的搜索取消时不算加载失败
                if (e is CancellationException) throw e
                // Any other exception ends this collection for good; the list keeps its last value
                // until another search or refresh.
                _errorMessage.value = "加载失败: ${e.message}"
                setIsLoading(false)
            }
        }
    }

    // 更新列表项
    internal fun updateTrackListItems() {
        val allTracks = _allTracks.value
        val yearExpandedMap = _yearExpanded.value
        val monthExpandedMap = _monthExpanded.value

        if (allTracks.isEmpty()) {
            _trackListItems.value = emptyList()
            return
        }

        // 分离置顶和非置顶数据
        val toppedTracks = allTracks.filter { it.toped }
        val nonToppedTracks = allTracks.filter { !it.toped }
        val items = mutableListOf<TrackListItem>()

        // 处理置顶部分
        if (toppedTracks.isNotEmpty()) {
            // Year 0 is the key for the pinned section, so toggleYearExpanded(0) collapses or
            // expands that section.
            val year = 0
            val isExpanded = yearExpandedMap[year] ?: true
            items.add(TrackListItem.YearHeader(year, isExpanded))
            if (isExpanded) {
                toppedTracks.sortedByDescending { it.startTime }.forEach {
                    items.add(TrackListItem.Track(it))
                }
            }
        }

        // 处理非置顶部分
        if (nonToppedTracks.isNotEmpty()) {
            val groupedByYear = nonToppedTracks.groupBy { it.startTime.year }
            // Each month's tracks are sorted newest first here, so the output loop below adds them
            // in that order.
            val sortedYears = groupedByYear.mapValues { (_, tracks) ->
                tracks.groupBy { it.startTime.monthValue }
                    .mapValues { (_, monthTracks) -> monthTracks.sortedByDescending { it.startTime } }
            }

            sortedYears.keys.sortedDescending().forEach { year ->
                val isExpanded = yearExpandedMap[year] ?: true
                items.add(TrackListItem.YearHeader(year, isExpanded))
                if (isExpanded) {
                    val monthsOfYear = sortedYears[year] ?: emptyMap()
                    monthsOfYear.keys.sortedDescending().forEach { month ->
                        val monthExpanded = monthExpandedMap[Pair(year, month)] ?: true
                        items.add(TrackListItem.MonthHeader(year, month, monthExpanded))
                        if (monthExpanded) {
                            val tracksOfMonth = monthsOfYear[month] ?: emptyList()
                            tracksOfMonth.forEach { track ->
                                items.add(TrackListItem.Track(track))
                            }
                        }
                    }
                }
            }
        }

        _trackListItems.value = items
    }

    // 切换年份展开状态
    fun toggleYearExpanded(year: Int) {
        val current = _yearExpanded.value
        val updated = current.toMutableMap().apply {
            this[year] = !(this[year] ?: true)
        }
        _yearExpanded.value = updated
        // Rebuilding in a coroutine keeps the call non-blocking; the rebuild reads the map value
        // that was just stored.
        viewModelScope.launch { updateTrackListItems() }
    }

    // 切换月份展开状态
    fun toggleMonthExpanded(year: Int, month: Int) {
        val key = Pair(year, month)
        val current = _monthExpanded.value
        val updated = current.toMutableMap().apply {
            this[key] = !(this[key] ?: true)
        }
        _monthExpanded.value = updated
        viewModelScope.launch { updateTrackListItems() }
    }

    /**
     * Leaves selection mode and clears both selection stores together.
     */
    fun resetSelectedStates() {
        _isSelectState.value = false
        _itemSelectedStates.clear()
        _selectedIdsFlow.value = emptyList()

    }

    /**
     * Selects or clears every track in the current search result, including tracks inside
     * collapsed groups. The position map gets keys 0 to size-1.
     */
    fun toggleAllSelected(checked: Boolean) {
        val allIds = _allTracks.value.map { it.uuid }
        _selectedIdsFlow.value = if (checked) {
            allIds.toMutableList()
        } else {
            mutableListOf()
        }

        // 更新每个 item 的状态
        _allTracks.value.indices.forEach { index ->
            _itemSelectedStates[index] = checked
        }

    }


    // 单个文件导入方法
    internal suspend fun importTrackFileInternal(uri: Uri, motionType: Int, motionName: String): Boolean {
        // The display name comes from the provider first, then the last path segment of the URI,
        // then "unknown", which has no extension and so ends as an unsupported format.
        val fileName = getFileName(uri) ?: uri.lastPathSegment ?: "unknown"
        val fileExtension = File(fileName).extension.lowercase()
        val tempFile = File(FilePathConfig.appCachFilePath, "temp_${System.currentTimeMillis()}.tmp")

        return try {
            // openInputStream returning null makes the Elvis operator return false before parsing.
            contentResolver.openInputStream(uri)?.use { inputStream ->
                FileOutputStream(tempFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            } ?: return false

            if (!tempFile.exists()) {
                Log.e(SysConfig.TAG, "Temp file not created")
                return false
            }

            val track = when (fileExtension) {
                "gpx" -> GpxParser.parse(tempFile, motionType, motionName)
                "kml" -> KmlParser.parse(tempFile, motionType, motionName)
                else -> {
                    Log.e(SysConfig.TAG, "Unsupported file format: $fileExtension")
                    return false
                }
            }

            //生成文件缩略图
            SvgTrackCreator().createTrackSvg(track.uuid.toString())

            trackRepository.insert(track)
            // deleteSelectedTracks later decrements and reads this count by UUIDs parsed from the
            // track's fileName, and mergeTracks increments it.
            fileCountRepository.insert(FileCountEntity(track.uuid, 1))

            true
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "Failed to process file: ${e.message}", e)
            false
        } finally {
            // 临时文件清理
            tempFile.delete()
        }
    }

    /**
     * Returns null when the query gives no cursor, an empty cursor or no DISPLAY_NAME column;
     * `use` closes the cursor in every case.
     */
    private fun getFileName(uri: Uri): String? {
        return context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex != -1) cursor.getString(nameIndex) else null
            } else {
                null
            }
        }
    }

    // 批量轨迹文件导入
    fun importMultipleTracks(uris: List<Uri>, motionType: Int, motionName: String) {
        viewModelScope.launch(limitedDispatcher) { // 使用限制并发的调度器，逐个导入
            var failed = 0
            uris.forEachIndexed { index, uri ->
                _importProgress.value = ImportProgress(uris.size, index, failed, uri.lastPathSegment)
                if (!importTrackFileInternal(uri, motionType, motionName)) {
                    failed++
                }
            }
            _importProgress.value = ImportProgress(uris.size, uris.size, failed)
        }
    }

    /**
     * Changes only the mode flag; the current selection is left as it is.
     */
    fun updateSelectState(isSelected: Boolean){
        _isSelectState.value = isSelected
    }

    /**
     * If trackId is not in `_allTracks`, the screen still enters selection mode, with nothing
     * selected.
     */
    fun longPressEnterSelectMode(trackId: UUID) {

        // 重置所有选中状态
        _itemSelectedStates.clear()
        _selectedIdsFlow.value = emptyList()
        // 进入多选模式
        _isSelectState.value = true

        // 选中当前长按的项
        val index = _allTracks.value.indexOfFirst { it.uuid == trackId }
        if (index != -1) {
            _itemSelectedStates[index] = true
            _selectedIdsFlow.value = listOf(trackId)
        }
    }

    /**
     * With isSelected null, the position entry becomes the opposite of the id's current
     * membership. The id list is toggled on membership whatever isSelected says. With isLongClick,
     * the list is cleared first, so the id is always added.
     */
    fun updateItemSelectedState(index: Int, id: UUID, isSelected: Boolean? = null, isLongClick: Boolean) {
        // 复制为可变 List，避免修改 Flow 内部的列表
        val currentSelected = _selectedIdsFlow.value.toMutableList()

        // 长按时清空已有选择
        if (isLongClick) {
            currentSelected.clear()
            _itemSelectedStates.clear()
        }

        // 如果调用没有明确传 isSelected -> 采用“反转”语义
        if (isSelected == null) {
            _itemSelectedStates[index] = !(currentSelected.contains(id))
        } else {
            // 否则按传入值明确设置（用于 UI 显式传入 true/false 的场景）
            _itemSelectedStates[index] = isSelected
        }

        // 更新已选集合（已存在则移除，否则添加）
        if (currentSelected.contains(id)) {
            currentSelected.remove(id)
        } else {
            currentSelected.add(id)
        }
        _selectedIdsFlow.value = currentSelected
    }


    // 删除轨迹记录以及轨迹数据文件和相关数据
    fun deleteSelectedTracks(){
        viewModelScope.launch {
            try {
                // 获取需要删除的轨迹ID
                val selectedIds = _selectedIdsFlow.value
                if (selectedIds.isNotEmpty()) {
                    val selectedTracks = trackRepository.selectTracks(selectedIds).first()

                    for (selectedTrack in selectedTracks) {
                        if (!selectedTrack.locked) {
                            // "<u1>.itp, <u2>.itp" becomes ["<u1>.itp", "<u2>.itp"]; stripping
                            // ".itp" then gives the UUID text used as the count key.
                            val fileNames = selectedTrack.fileName.replace(" ", "").split(",")

                            // The counts are lowered before the loop below reads them back, so a
                            // file still used by another track, such as one in a merged track,
                            // keeps a count above zero and is kept.
                            fileCountRepository.updateCountReduse(fileNames.map {
                                UUID.fromString(it.replace(".itp", ""))
                            }.toMutableList())


                            // 检查引用计数
                            for (it in fileNames) {
                                val fileUuid = UUID.fromString(it.replace(".itp", ""))
                                val refCount = fileCountRepository.getCountById(fileUuid)
                                // A count of zero or below means no remaining track refers to this
                                // file, so its GPS file, count row, labels, media and media folder
                                // go.
                                if (refCount <= 0) {
                                    // 删除其它相关数据
                                    File(FilePathConfig.gpsFilePath, it).delete()
                                    fileCountRepository.delete(fileUuid)
                                    // 删除旅行标记和图片
                                    travelLabelRepository.deleteEntities(fileUuid)
                                    travelMediaRepository.deleteEntities(fileUuid)
                                    // 删除文件系统中的媒体文件
                                    deleteMediaStorageDirectory(fileUuid.toString())
                                }
                            }


                            // The thumbnail and labels here are keyed by the track's own uuid,
                            // which can differ from its file UUIDs when the track is merged.
                            val thumFilePath = File(FilePathConfig.gpsFilePath, selectedTrack.uuid.toString() + ".svg")
                            thumFilePath.delete()
                            // 删除旅行标记和图片
                            travelLabelRepository.deleteEntities(selectedTrack.uuid)
                            travelMediaRepository.deleteEntities(selectedTrack.uuid)

                            // 删除文件系统中的媒体文件
                            deleteMediaStorageDirectory(selectedTrack.uuid.toString())

                            //移除合并的图片
                            val posterFileDirectory = File(FilePathConfig.posterFilePath, selectedTrack.uuid.toString())
                            posterFileDirectory.deleteRecursively()

                        } else {
                            // Locked tracks are skipped, so their files, counts and media stay as
                            // they are.
                            continue
                        }
                    }
                    trackRepository.deleteTracks(selectedIds)
                    // One-shot reload of the current query, so the list no longer shows the
                    // deleted rows.
                    refreshList()
                }
            } catch (e: Exception) {
                // 删除失败时忽略
            }
        }
    }

    // 刷新数据
    internal suspend fun refreshList() {
        val currentSearchText = _searchText.value
        val tracks = trackRepository.getAllTracks(currentSearchText).first()
        _allTracks.value = tracks
    }

    /**
     * 删除文件系统中的媒体文件
     */
    private fun deleteMediaStorageDirectory(trackId: String) {
        try {
            // 目录结构: /Android/data/{package_name}/files/Pictures/travel_medias/{trackId}
            val storageDir = File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "travel_medias/$trackId"
            )

            if (storageDir.exists() && storageDir.isDirectory) {
                storageDir.deleteRecursively()
            }
        } catch (e: Exception) {
            // 删除失败时忽略
        }
    }

    /**
     * Needs at least two selected tracks to exist in the database. The merged track is inserted,
     * and the counts of its files are raised so that deleting the source tracks later keeps the
     * shared files. The merged track is then highlighted and the list reloaded; the selection is
     * not cleared.
     */
    fun mergeTracks(){
        viewModelScope.launch {
            try {
                val selectedIds = _selectedIdsFlow.value
                if (selectedIds.isNotEmpty()) {
                    val selectedTracks = trackRepository.selectTracks(selectedIds).first()
                    if (selectedTracks.size < 2) {
                        return@launch
                    }
                    val tempTrack = createMergeTrack(selectedTracks)
                    trackRepository.insert(tempTrack)
                    addFileUseCount(tempTrack.fileName)
                    SvgTrackCreator().createMergedTrackThum(tempTrack.uuid.toString(), tempTrack.fileName)
                    _highlightedTrackId.value = tempTrack.uuid
                    refreshList()
                }
            } catch (e: Exception) {
                Log.e(SysConfig.TAG, "Failed to mergeTracks: ${e.message}", e)
            }
        }
    }

    fun clearHighlight() {
        _highlightedTrackId.value = null
    }




    /**
     * Example: "<u1>.itp, <u2>.itp" becomes two UUIDs after stripping ".itp" and the spaces and
     * splitting on commas. A fileName with no ".itp" suffix fails in UUID.fromString.
     */
    private suspend fun addFileUseCount(fileNames: String) {
        val uuidList = fileNames.replace(".itp","").replace(" ","").split(",").map { UUID.fromString(it) }
        fileCountRepository.updateCountAdd(uuidList.toMutableList())
    }

    // 合并轨迹数据
    private fun createMergeTrack(tracks: List<TrackEntity>): TrackEntity {
        // 按时间从旧到新排序
        val sortedTracks = tracks.sortedBy { it.startTime }

        val firstTrack = sortedTracks.first()
        val startTime = sortedTracks.first().startTime
        val endTime   = sortedTracks.last().endTime

        // `!!` throws on the first track with a null distance, so the merge stops before anything
        // is inserted.
        val totalDistance = sortedTracks.sumOf { it.distance!! }

        // 收集所有 fileName
        val mergedFileNames = sortedTracks.joinToString(",") { it.fileName }

        var totalDuration: Long = 0
        var maxSpeed: Double? = null
        var maxSpeedLon: Double? = null
        var maxSpeedLat: Double? = null
        var minSpeed: Double? = null
        var minSpeedLon: Double? = null
        var minSpeedLat: Double? = null

        var maxUpSlope: Double? = null
        var maxUpSlopeLon: Double? = null
        var maxUpSlopeLat: Double? = null
        var maxDownSlope: Double? = null
        var maxDownSlopeLon: Double? = null
        var maxDownSlopeLat: Double? = null

        var cumulativeClimb: Double? = null
        var cumulativeDecrease: Double? = null

        var maxAltitude: Double? = null
        var maxAltitudeLon: Double? = null
        var maxAltitudeLat: Double? = null
        var minAltitude: Double? = null
        var minAltitudeLon: Double? = null
        var minAltitudeLat: Double? = null

        for (track in sortedTracks) {
            // 累加时间
            track.motionDuration?.let { totalDuration += it }

            // 处理最大速度
            track.maxSpeed?.let {
                // The strict comparison keeps the earlier track on a tie. Example: B starts at
                // 8:00 and A at 9:00, both with max speed 30, so B's coordinates are kept.
                if (maxSpeed == null || it > maxSpeed) {
                    maxSpeed = it
                    maxSpeedLon = track.maxSpeedLon
                    maxSpeedLat = track.maxSpeedLat
                }
            }

            // 处理最小速度
            track.minSpeed?.let {
                if (minSpeed == null || it < minSpeed) {
                    minSpeed = it
                    minSpeedLon = track.minSpeedLon
                    minSpeedLat = track.minSpeedLat
                }
            }

            // 处理最大上坡
            track.maxUpSlope?.let {
                if (maxUpSlope == null || it > maxUpSlope) {
                    maxUpSlope = it
                    maxUpSlopeLon = track.maxUpSlopeLon
                    maxUpSlopeLat = track.maxUpSlopeLat
                }
            }

            // 处理最大下坡
            track.maxDownSlope?.let {
                // Down slope also uses greater-than, so the merged value is the largest
                // maxDownSlope among the tracks.
                if (maxDownSlope == null || it > maxDownSlope) {
                    maxDownSlope = it
                    maxDownSlopeLon = track.maxDownSlopeLon
                    maxDownSlopeLat = track.maxDownSlopeLat
                }
            }

            // 处理最大海拔
            track.maxAltitude?.let {
                if (maxAltitude == null || it > maxAltitude) {
                    maxAltitude = it
                    maxAltitudeLon = track.maxAltitudeLon
                    maxAltitudeLat = track.maxAltitudeLat
                }
            }

            // 处理最小海拔
            track.minAltitude?.let {
                if (minAltitude == null || it < minAltitude) {
                    minAltitude = it
                    minAltitudeLon = track.minAltitudeLon
                    minAltitudeLat = track.minAltitudeLat
                }
            }

            // 累计爬升
            track.cumulativeClimb?.let {
                // Stays null only when every track has a null climb; otherwise it is the sum of
                // the non-null values.
                cumulativeClimb = if (cumulativeClimb == null) it else cumulativeClimb!! + it
            }

            // 累计下降
            track.cumulativeDecrease?.let {
                cumulativeDecrease = if (cumulativeDecrease == null) it else cumulativeDecrease!! + it
            }
        }

        val mergedEntity = TrackEntity(
            uuid = UUID.randomUUID(),
            trackName = "合辑 ${firstTrack.trackName}",
            motionType = firstTrack.motionType,
            startTime = startTime,
            endTime = endTime,
            distance = totalDistance,
            motionDuration = totalDuration,
            maxSpeed = maxSpeed,
            minSpeed = minSpeed,
            maxUpSlope = maxUpSlope,
            maxDownSlope = maxDownSlope,
            cumulativeClimb = cumulativeClimb,
            cumulativeDecrease = cumulativeDecrease,
            maxAltitude = maxAltitude,
            minAltitude = minAltitude,
            locked = false,
            toped = false,
            fileName = mergedFileNames,
            maxSpeedLat = maxSpeedLat,
            maxSpeedLon = maxSpeedLon,
            minSpeedLat = minSpeedLat,
            minSpeedLon = minSpeedLon,
            maxUpSlopeLat = maxUpSlopeLat,
            maxUpSlopeLon = maxUpSlopeLon,
            maxDownSlopeLat = maxDownSlopeLat,
            maxDownSlopeLon = maxDownSlopeLon,
            maxAltitudeLat = maxAltitudeLat,
            maxAltitudeLon = maxAltitudeLon,
            minAltitudeLat = minAltitudeLat,
            minAltitudeLon = minAltitudeLon,
            // 合并得到的轨迹不是正在记录的轨迹
            recording = false
        )

        return mergedEntity
    }

    /**
     * Returns the unpin label only when every selected track found in `_allTracks` is pinned.
     * Selected ids missing from the current search result are ignored, so if none are found the
     * loop is empty and the unpin label is returned.
     */
    fun getHoldTopStateText(): Int{
        if (_selectedIdsFlow.value.isEmpty()){
            return R.string.holdTop
        }
        val selectedTracks = getSelectedTracks()
        for (selectedTrack in selectedTracks) {
            if (!selectedTrack.toped){
                return R.string.holdTop
            }
        }
        return R.string.unHoldTop
    }

    /**
     * Same rule as getHoldTopStateText, applied to the locked flag.
     */
    fun getLockStateText(): Int{
        if (_selectedIdsFlow.value.isEmpty()){
            return R.string.lock
        }
        val selectedTracks = getSelectedTracks()
        for (selectedTrack in selectedTracks) {
            if (!selectedTrack.locked){
                return R.string.lock
            }
        }
        return R.string.unlock
    }

    /**
     * Looks up the selected ids in the in-memory search result, not the database, and keeps the
     * order of `_allTracks`.
     */
    private fun getSelectedTracks(): List<TrackEntity> {
        return if (_selectedIdsFlow.value.isNotEmpty()) {
            _allTracks.value.filter { it.uuid in _selectedIdsFlow.value }
        } else {
            emptyList()
        }
    }

    // 设置是否需要滚动到顶部
    fun setShouldScrollToTop(shouldScroll: Boolean) {
        _shouldScrollToTop.value = shouldScroll
    }

    /**
     * If any selected track is unpinned, all of them are pinned; otherwise all are unpinned.
     * Example: two selected tracks, one pinned, end with both pinned. The rows are updated one by
     * one, then a full reload replaces the local patch so the list regroups, and the scroll flag
     * asks the UI to go back to the top.
     */
    fun toggleTopedState() {
        viewModelScope.launch {
            val selectedTrackEntities = getSelectedTracks()
            if (selectedTrackEntities.isEmpty()) {
                return@launch
            }

            // 判断是否应该置顶所选项
            val shouldToped = selectedTrackEntities.any { !it.toped }

            val updatedTracks = selectedTrackEntities.map { track ->
                track.copy(toped = shouldToped)
            }

            updatedTracks.forEach { track ->
                trackRepository.updateTrack(track)
            }

            val selectedIds = selectedTrackEntities.map { it.uuid }
            updateLocalTracksState(selectedIds) { track ->
                track.copy(toped = shouldToped)
            }

            // 刷新列表
            refreshTracks()
            setShouldScrollToTop(true)
        }
    }


    // 本地状态更新方法
    private fun updateLocalTracksState(
        trackIds: List<UUID>,
        stateTransformer: (TrackEntity) -> TrackEntity
    ) {
        _allTracks.value = _allTracks.value.toMutableList().map { track ->
            if (trackIds.contains(track.uuid)) {
                stateTransformer(track)
            } else {
                track
            }
        }
    }

    // 刷新列表方法
    private suspend fun refreshTracks() {
        val currentSearchText = _searchText.value
        // 确保获取最新数据
        val tracks = trackRepository.getAllTracks(currentSearchText).first()
        _allTracks.value = tracks
    }

    // 切换锁定状态
    fun toggleLockState() {
        viewModelScope.launch {
            val entities = getSelectedTracks()
            if (entities.isEmpty()) return@launch

            val shouldLock = entities.any { !it.locked }

            val updatedTracks = entities.map { it.copy(locked = shouldLock) }
            updatedTracks.forEach { trackRepository.updateTrack(it) }

            // 只更新本地缓存
            updateLocalTracksState(entities.map { it.uuid }) {
                it.copy(locked = shouldLock)
            }
        }
    }



    // 重命名选中的轨迹
    fun renameSelectedTracks(baseName: String, motionType: Int) {
        viewModelScope.launch {
            // copy 一份当前选中的实体列表（避免在迭代时改动原列表）
            val selectedEntities = getSelectedTracks()
            if (selectedEntities.isEmpty()) return@launch

            val updatedIds = selectedEntities.map { it.uuid }
            // 预计算每个 track 的新名字（避免在迭代中修改集合）
            val nameMap: Map<UUID, String> = selectedEntities.mapIndexed { idx, t ->
                val newName = if (selectedEntities.size > 1) "$baseName ${idx + 1}" else baseName
                t.uuid to newName
            }.toMap()

            // 1) 更新数据库（逐条 update）
            selectedEntities.forEach { track ->
                val newName = nameMap[track.uuid] ?: baseName
                // 新建不可变的更新对象，不改动 _allTracks 的 instance
                val toUpdate = track.copy(trackName = newName, motionType = motionType)
                // Rows are written one at a time; an exception partway through ends the coroutine
                // before the local cache is patched.
                trackRepository.updateTrack(toUpdate)
            }

            // 2) 更新本地缓存：使用 updateLocalTracksState（它会批量更新 _allTracks）
            updateLocalTracksState(updatedIds) { t ->
                t.copy(trackName = nameMap[t.uuid] ?: t.trackName, motionType = motionType)
            }
        }
    }

}
