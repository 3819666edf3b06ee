/*
 * Holds the editable state of a track poster, saves it as JSON in a per-track folder in app
 * storage, applies and saves reusable templates, and renders the poster to a PNG in the device
 * gallery. Every edit builds a new PosterState copy and assigns it to _posterState, which the UI
 * observes through posterState. Most edits then call savePoster, which takes a snapshot of that
 * state on a one-thread IO dispatcher and rewrites poster.json. initPoster must run first because
 * it sets _currentPosterDir, which saving, photo insertion, template merging and cleanup all read.
 * Export and template thumbnails share createPosterBitmap, which maps preview coordinates onto a
 * bitmap and draws background, photos, tracks, text and, for free users, a logo banner in that
 * order.
 */
package cn.galvadex.aviewer.modules.poster

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.contentValuesOf
import androidx.core.graphics.createBitmap
import androidx.core.graphics.withRotation
import androidx.core.net.toUri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import cn.galvadex.aviewer.BuildConfig
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.text.KeyValueTextAlign
import cn.galvadex.aviewer.composes.text.LayoutDirection
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.data.entities.UserEntity
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.convertSpeedToKm
import cn.galvadex.aviewer.utils.getDistance
import cn.galvadex.aviewer.utils.roundToOneDecimal
import cn.galvadex.aviewer.utils.SvgTrackCreator
import cn.galvadex.aviewer.utils.file.FileOperationsUtils
import cn.galvadex.aviewer.utils.file.MediaStoreQueryUtils
import cn.galvadex.aviewer.utils.image.ImageUtils
import cn.galvadex.aviewer.utils.layout.LayoutCalculationParams
import cn.galvadex.aviewer.utils.layout.LayoutCalculationUtils
import cn.galvadex.aviewer.utils.layout.MatrixTransformParams
import cn.galvadex.aviewer.utils.layout.TextLayoutParams
import cn.galvadex.aviewer.utils.text.TextMeasurementUtils

import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.svg.SvgDecoder

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.UUID

import javax.inject.Inject

import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The directories below are created when the view model is built. filesDir/poster/posters holds
 * one subdirectory per track, with poster.json and copied images. filesDir/poster/templates holds
 * one subdirectory per template, with config.json, thumb.png and copied images.
 * filesDir/tracks_svg keeps one generated SVG per track id. _currentPosterDir is lateinit and only
 * initPoster sets it, so any method that reaches it earlier throws
 * UninitializedPropertyAccessException.
 */
class PosterViewModel @Inject constructor(
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context
) : BaseViewModel(userRepository, savedStateHandle, context) {

    // 透明占位图片路径
    private val _transparentFilePath = "file:///android_asset/files/images/transparent.png"

    // 海报存储目录（用于新建海报）
    val _postersDir: File = FileOperationsUtils.ensureDirectoryExists(
        File(context.filesDir, "poster/posters")
    )

    // 当前正在编辑的海报类目录
    lateinit var _currentPosterDir: File

    // 海报模板存储目录
    private val _templateOutputDir: File = FileOperationsUtils.ensureDirectoryExists(
        File(context.filesDir, "poster/templates")
    )

    // 海报状态管理
    val _posterState = MutableStateFlow(PosterState())
    /**
     * Read-only view handed to the UI. Every method in this class replaces the whole PosterState
     * with a data-class copy rather than changing it in place, so collectors receive one new value
     * per edit.
     */
    val posterState: StateFlow<PosterState> = _posterState

    // 模板ID列表流（仅包含ID，不包含模板内容）
    private val _templateIdsFlow = MutableStateFlow<List<String>>(emptyList())
    /**
     * Emits the sorted template directory names found by loadTemplateList. Configs and thumbnails
     * are looked up from these ids only when needed, for example through getTemplateThumbnailPath.
     */
    val templateIdsFlow: StateFlow<List<String>> = _templateIdsFlow.asStateFlow()

    // 模板应用状态
    private val _isApplyingTemplate = MutableStateFlow(false)
    /**
     * applyTemplate raises this flag and only setApplyingTemplateFalse lowers it. It therefore
     * stays true after success, failure or a missing config until the UI ends the template flow;
     * the base loading flag is cleared separately.
     */
    val isApplyingTemplate: StateFlow<Boolean> = _isApplyingTemplate.asStateFlow()

    // 全局模板更新事件流（用于在模板应用或保存后通知UI层）
    val _templateUpdateEvent = MutableStateFlow<String?>(null)
    /**
     * Carries the id of the template just saved, which is the current track's UUID, and keeps it
     * until resetTemplateUpdateEvent sets it back to null.
     */
    val templateUpdateEvent: StateFlow<String?> = _templateUpdateEvent.asStateFlow()

    // 导出状态
    val _exportState = MutableStateFlow(ExportState.IDLE)
    /**
     * Shared by exportPoster and savePosterAsTemplate: EXPORTING while work runs, then SUCCESS or
     * ERROR. No method in this class sets it back to IDLE, so a later save or export starts from
     * the last outcome.
     */
    val exportState: StateFlow<ExportState> = _exportState
    /**
     * User-facing status text for export and template saving. exportPoster first sets a progress
     * text and, after either outcome (including an exception), finishes with a success or failure
     * text.
     */
    val _exportMessage = MutableStateFlow("")
    val exportMessage = _exportMessage

    // 标志位，用于判断是否是精度输入导致的预览尺寸变化
    private var _isResizeClick = false
    /**
     * Non-null while the delete confirmation should be shown. The first value is the element type
     * and the second its id, exactly as passed to showDeleteDialog; null means the dialog is
     * hidden.
     */
    private val _showDeleteDialogFor = MutableStateFlow<Pair<String, String>?>(null)
    val showDeleteDialogFor: StateFlow<Pair<String, String>?> = _showDeleteDialogFor.asStateFlow()

    /**
     * Pretty-printed Gson used for poster.json, template config.json and both loaders. Colours are
     * written as the decimal string of Color.value, which is a ULong, and read back with toULong,
     * so a round trip keeps the exact packed colour.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    // Saves run one at a time, in the order they were asked for, so the last save asked for writes last
    private val saveDispatcher = Dispatchers.IO.limitedParallelism(1)

    // 支持SVG解码的图片加载器
    private val imageLoader = ImageLoader.Builder(context)
        .components { add(SvgDecoder.Factory()) }
        .build()

    // 轨迹SVG文件目录
    private val _svgPath: File = FileOperationsUtils.ensureDirectoryExists(
        File(context.filesDir, "tracks_svg")
    )

    /**
     * Runs on IO and removes <trackId>.png from the root of _postersDir. The per-track
     * subdirectory and its poster.json are not touched. The default argument reads the track UUID
     * of the current state when the call is made. A missing file is skipped without error.
     */
    fun deleteSavedPoster(trackId: String = _posterState.value.trackEntity.uuid.toString()) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 删除保存的海报文件
                val posterFile = File(_postersDir, trackId + ".png")
                if (posterFile.exists()) {
                    // delete() reports failure by returning false rather than throwing, so an
                    // undeleted file reaches neither log; exceptions are logged only in debug
                    // builds.
                    posterFile.delete()
                }

                if (BuildConfig.DEBUG) {
                    Log.d("PosterViewModel", "删除海报成功: $trackId")
                }
            } catch (e: Exception) {
                if (BuildConfig.DEBUG) {
                    Log.e("PosterViewModel", "删除海报失败: $trackId", e)
                }
            }
        }
    }

    /**
     * 初始化海报：优先加载已保存的海报，否则创建默认海报
     */
    fun initPoster(trackEntity: TrackEntity) {
        // The order matters: _currentPosterDir must be assigned before tryLoadSavedPoster, which
        // reads poster.json from it. All later saves, photo copies and cleanups also use that
        // directory until initPoster runs again for another track.
        viewModelScope.launch {
            setIsLoading(true)
            try {
                _currentPosterDir = FileOperationsUtils.ensureDirectoryExists(
                    File(_postersDir, trackEntity.uuid.toString())
                )

                val savedState = tryLoadSavedPoster(trackEntity.uuid.toString())
                if (savedState != null) {
                    // The saved JSON holds no track data, so the entity passed in replaces the
                    // placeholder. Preview size, selection and the shared public elements are not
                    // in the file, so they take PosterState's constructor defaults.
                    _posterState.value = savedState.copy(trackEntity = trackEntity)
                } else {
                    // A new poster gets one track element for this track, no photos because
                    // getDefaultPhotos is empty, and text for distance, duration and averageSpeed
                    // at their preset offsets. posterScaleRatio is 0.75 (width to height 3:4).
                    // Nothing is written to disk here; the file appears with the next savePoster
                    // call.
                    initializeDefaultPoster(trackEntity)
                }
            } catch (e: Exception) {
                // _errorMessage comes from BaseViewModel. String interpolation prints a null
                // exception message as the text "null".
                _errorMessage.value = "初始化海报失败: ${e.message}"
            } finally {
                // This sits in finally, so the loading flag is cleared after a restored poster, a
                // default poster or a failure alike.
                if (isLoading.value) {
                    setIsLoading(false)
                }
            }
        }
    }

    /**
     * 初始化默认海报内容
     */
    private suspend fun initializeDefaultPoster(trackEntity: TrackEntity) {
        // 创建轨迹元素
        val trackElements = readTrackElement(setOf(trackEntity.uuid.toString()))

        // 创建图片元素
        val photoElements = readPhotoElements(getDefaultPhotos())

        // 创建参数元素
        val textElements = createTextElementsForProperties(
            trackEntity,
            getDefaultSelectedProperties(trackEntity)
        )

        // 创建默认海报状态
        _posterState.value = PosterState(
            trackEntity = trackEntity,
            posterScaleRatio = 0.75f,
            trackElements = trackElements,
            textElements = textElements,
            photoElements = photoElements
        )
    }

    /**
     * 尝试加载已保存的海报
     */
    private suspend fun tryLoadSavedPoster(trackId: String): PosterState? =
        withContext(Dispatchers.IO) {
            // Returns null both when poster.json does not exist and when reading, parsing or
            // mapping fails, so initPoster falls back to a default poster in either case. The file
            // is located through _currentPosterDir; the trackId argument is not used in the path.
            try {
                // 检查保存的海报文件是否存在
                val savedPosterFile = File(_currentPosterDir, "poster.json")

                if (!savedPosterFile.exists()) return@withContext null

                // 加载海报状态
                val jsonString = savedPosterFile.readText()
                // Colours were stored as the decimal string of the packed ULong, so toULong
                // restores the exact value. fontStyle 0 maps to Normal and any other number to
                // Italic. Every photo path is passed through resolvePhotoFilePath, so photos that
                // can no longer be reached load as the placeholder instead of failing.
                val savedData = gson.fromJson(jsonString, PosterSavedData::class.java)

                // 占位轨迹实体，由调用方替换为实际实体
                val trackEntity = TrackEntity()

                // 转换为PosterState
                PosterState(
                    trackEntity = trackEntity,
                    posterScaleRatio = savedData.posterScaleRatio,
                    backgroundColor = Color(savedData.backgroundColor.toULong()),
                    backgroundImageUri = savedData.backgroundImageUri,
                    backgroundImageAlpha = savedData.backgroundImageAlpha,
                    backgroundImageMediaStoreId = savedData.backgroundImageMediaStoreId,
                    trackElements = savedData.trackElements.mapValues { (_, serializable) ->
                        TrackElement(
                            id = serializable.id,
                            trackFilePath = serializable.trackFilePath,
                            svgFilePath = serializable.svgFilePath,
                            color = Color(serializable.colorValue.toULong()),
                            alpha = serializable.alpha,
                            width = serializable.width.dp,
                            height = serializable.height.dp,
                            offset = Offset(serializable.offsetX, serializable.offsetY),
                            scale = serializable.scale,
                            rotation = serializable.rotation
                        )
                    },
                    textElements = savedData.textElements.mapValues { (_, serializable) ->
                        TextElement(
                            id = serializable.id,
                            text = serializable.text,
                            propertyName = serializable.propertyName,
                            offset = Offset(serializable.offsetX, serializable.offsetY),
                            fontWeight = FontWeight(serializable.fontWeight),
                            fontStyle = if (serializable.fontStyle == 0) FontStyle.Normal else FontStyle.Italic,
                            scale = serializable.scale,
                            rotation = serializable.rotation,
                            color = Color(serializable.colorValue.toULong()),
                            alpha = serializable.alpha,
                            textBgColor = Color(serializable.textBgColorValue.toULong()),
                            textBgAlpha = serializable.textBgAlpha,
                            textBgPadding = serializable.textBgPadding,
                            strokeColor = Color(serializable.strokeColorValue.toULong()),
                            strokeThickness = serializable.strokeThickness,
                            strokeAlpha = serializable.strokeAlpha,
                            layoutDirection = serializable.layoutDirection,
                            keyValueTextAlign = serializable.keyValueTextAlign
                        )
                    },
                    photoElements = savedData.photoElements.mapValues { (_, serializable) ->
                        PhotoElement(
                            id = serializable.id,
                            photoFilePath = resolvePhotoFilePath(serializable.photoFilePath),
                            mediaStoreId = serializable.mediaStoreId,
                            alpha = serializable.alpha,
                            width = serializable.width.dp,
                            height = serializable.height.dp,
                            offset = Offset(serializable.offsetX, serializable.offsetY),
                            scale = serializable.scale,
                            rotation = serializable.rotation,
                            strokeColor = Color(serializable.strokeColorValue.toULong()),
                            strokeThickness = serializable.strokeThickness,
                            strokeAlpha = serializable.strokeAlpha,
                        )
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    // 处理图片路径：不可访问时返回透明占位图
    private fun resolvePhotoFilePath(photoFilePath: String): String {
        return try {
            when {
                photoFilePath.startsWith("content://") -> {
                    // 检查URI是否有效
                    if (isContentUriAccessible(photoFilePath.toUri())) {
                        photoFilePath
                    } else {
                        _transparentFilePath
                    }
                }

                else -> {
                    val file = File(photoFilePath)
                    if (file.exists()) {
                        photoFilePath
                    } else {
                        _transparentFilePath
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            _transparentFilePath
        }
    }

    // 检查ContentURI是否可访问
    private fun isContentUriAccessible(uri: Uri): Boolean {
        return try {
            // The stream is closed at once. A null stream from openInputStream still counts as
            // accessible; only an exception counts as not accessible.
            context.contentResolver.openInputStream(uri)?.close()
            true
        } catch (e: Exception) {
            false
        }
    }


    /**
     * 读取轨迹元素
     *
     * @param trackIds 需要保留或添加的轨迹ID集合
     * @return Map<String, TrackElement> key=轨迹ID, value=轨迹元素
     */
    private suspend fun readTrackElement(trackIds: Set<String>): Map<String, TrackElement> {
        // Builds one element per id in the set's iteration order. The input is a Set, so no id can
        // appear twice, and an empty set yields an empty map.
        val newElements = mutableMapOf<String, TrackElement>()

        // 添加新的轨迹元素
        trackIds.forEach { trackId ->
            newElements[trackId] = createTrackElement(trackId)
        }

        return newElements
    }

    /**
     * 创建单个轨迹元素
     */
    private suspend fun createTrackElement(trackId: String): TrackElement {
        // 生成SVG文件路径
        val svgFile = File(_svgPath, "${trackId}.svg")

        // 如果SVG文件不存在，则创建它
        if (!svgFile.exists()) {
            // The SVG is generated only when tracks_svg/<id>.svg is missing, so later calls reuse
            // the stored file. createTrackSvg receives the id, Pair(800, 800) and the output
            // directory. The element returned below points at <gpsFilePath>/<id>.itp without
            // checking that it exists, is 200dp square and starts at offset (0, -200).
            val creator = SvgTrackCreator()
            creator.createTrackSvg(trackId, Pair(800, 800), _svgPath)
        }

        // 返回轨迹元素
        return TrackElement(
            id = trackId,
            trackFilePath = File(FilePathConfig.gpsFilePath, "${trackId}.itp").toString(),
            svgFilePath = svgFile.toString(),
            width = 200.dp,
            height = 200.dp,
            offset = Offset(0f, -200f)
        )
    }


    /**
     * 获取默认的图片属性
     */
    private fun getDefaultPhotos(): Set<String> {
        // Returns an empty set, so readPhotoElements creates no photos for a new poster.
        return emptySet()
    }

    /**
     * Maps each id to a placeholder photo at the origin with scale 1 and no rotation. Width,
     * height, alpha and stroke take PhotoElement's defaults.
     */
    private fun readPhotoElements(propertyIds: Set<String>): Map<String, PhotoElement> {
        // 生成新的图片元素
        return propertyIds.associateWith { id ->
            PhotoElement(
                id = id,
                photoFilePath = _transparentFilePath, // 默认使用透明占位图
                offset = Offset(0f, 0f),
                scale = 1.0f,
                rotation = 0.0f
            )
        }
    }

    /**
     * 获取默认的展示属性
     */
    private fun getDefaultSelectedProperties(trackEntity: TrackEntity): Set<String> {
        // 默认选择的属性
        return setOf("distance", "duration", "averageSpeed")
    }

    /**
     * 为选定的属性创建文本元素
     *
     * @param trackEntity 轨迹实体
     * @param propertyIds 需要创建文本元素的属性ID集合
     * @return 文本元素映射
     */
    private fun createTextElementsForProperties(
        trackEntity: TrackEntity,
        propertyIds: Set<String>
    ): Map<String, TextElement> {
        // 预设位置映射
        val defaultPositions = mapOf(
            "distance" to Offset(0f, 200f),
            "duration" to Offset(0f, 300f),
            "averageSpeed" to Offset(0f, 400f),
            "maxSpeed" to Offset(0f, 500f),
            "cumulativeClimb" to Offset(0f, 600f),
            "maxAltitude" to Offset(0f, 100f),
            "maxUpSlope" to Offset(0f, 0f),
            "maxDownSlope" to Offset(0f, -100f)
        )

        // 生成新的文本元素
        return propertyIds.associateWith { id ->
            TextElement(
                id = id,
                text = getPropertyValueDisplay(trackEntity, id),
                propertyName = getPropertyDisplayName(id),
                offset = defaultPositions[id] ?: Offset(0f, 0f), // 使用预设位置或默认位置
                scale = 1.0f,
                rotation = 0.0f
            )
        }
    }

    /**
     * 插入轨迹元素
     */
    fun insertTrackElement(trackIds: List<UUID>) {
        // Runs on IO because createTrackElement may have to write an SVG file. The map is keyed by
        // track id, so adding a track that is already present replaces it with a fresh default
        // element and discards its colour, alpha, offset, scale and rotation.
        viewModelScope.launch(Dispatchers.IO) {
            // 获取当前状态
            val currentState = _posterState.value
            val updatedTrackElements = currentState.trackElements.toMutableMap()

            // 添加所有选中的轨迹
            trackIds.forEach { uuid ->
                // 创建新轨迹元素
                val newTrack = createTrackElement(uuid.toString())
                updatedTrackElements[newTrack.id] = newTrack
            }

            // 更新状态，使用 copy 更新
            val newState = _posterState.value.copy(
                trackElements = updatedTrackElements
            )
            // Copies from the latest state, so other fields changed meanwhile survive. The track
            // map is the snapshot taken at the start.
            _posterState.value = newState

            // 自动保存海报（调用方的保存可能早于轨迹加入）
            savePoster()
        }
    }

    /**
     * 插入文本元素
     */
    fun insertTextElement(id: String, propertyName: String, text: String) {
        // Runs on the caller's thread and saves at once. An existing id is overwritten with a
        // fresh element at (0, 0). Only id, text, propertyName, offset, scale and rotation are
        // set; every other field takes TextElement's defaults, so a preset toggled back on does
        // not return to its preset position or style.
        val currentState = _posterState.value
        val updatedTextElements = currentState.textElements.toMutableMap()
        val newText = TextElement(
            id = id,
            text = text,
            propertyName = propertyName,
            offset = Offset(0f, 0f), // 默认位置
            scale = 1.0f,
            rotation = 0.0f
        )
        updatedTextElements[newText.id] = newText

        // 更新状态
        val newState = currentState.copy(
            textElements = updatedTextElements
        )
        _posterState.value = newState

        // 自动保存海报
        savePoster()
    }

    /**
     * 插入图片元素
     */
    fun insertPhotoElement(photoFileUri: Uri) {
        // PhotoElementFactory builds the element on IO and is given the current poster directory.
        // Only the state swap and the save move to Main. The map being extended is the one read on
        // IO, before the switch.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val newPhoto = PhotoElementFactory(
                    context = context,
                    posterDir = _currentPosterDir
                ).createPhotoElement(photoFileUri.toString())

                // 获取当前状态
                val currentState = _posterState.value
                val updatedPhotos = currentState.photoElements.toMutableMap()
                updatedPhotos[newPhoto.id] = newPhoto

                // 更新状态
                val newState = currentState.copy(
                    photoElements = updatedPhotos
                )

                // 确保在主线程更新UI
                withContext(Dispatchers.Main) {
                    _posterState.value = newState

                    // 自动保存海报
                    savePoster()
                }
            } catch (e: Exception) {
                // On failure the state does not change, no error message is set, and release
                // builds log nothing.
                if (BuildConfig.DEBUG) {
                    Log.e("PosterViewModel", "保存图片失败", e)
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 显示删除确认对话框
     */
    fun showDeleteDialog(type: String, id: String) {
        // The pair is only stored for the UI to read back; this method does not check type or id.
        _showDeleteDialogFor.value = Pair(type, id)
    }

    /**
     * 隐藏删除确认对话框
     */
    fun hideDeleteDialog() {
        _showDeleteDialogFor.value = null
    }

    /**
     * 添加或移除文本元素
     * 当元素存在时移除，不存在时添加到默认位置
     *
     * @param propertyId 属性ID
     */
    fun addDeletePresetTextElements(propertyId: String) {
        // Toggles a preset by id. An existing element is removed and saved. A missing one is
        // created through insertTextElement, with the display name as propertyName and the track's
        // current value as text, and insertTextElement saves it. For example, two calls with
        // "maxSpeed" first add that label at (0, 0) and then remove it.
        val currentState = _posterState.value
        val updatedTextElements = currentState.textElements.toMutableMap()

        if (updatedTextElements.containsKey(propertyId)) {
            // 存在则移除
            updatedTextElements.remove(propertyId)

            // 更新状态
            _posterState.value = currentState.copy(
                textElements = updatedTextElements
            )

            // 自动保存海报
            savePoster()
        } else {
            // 不存在则添加
            insertTextElement(
                propertyId,
                getPropertyDisplayName(propertyId),
                getPropertyValueDisplay(currentState.trackEntity, propertyId),
            )
        }
    }

    /**
     * 设置选中的元素ID（同时清除其他类型的选中）
     */
    fun setSelectedElement(type: String, id: String) {
        // At most one element is selected across the three kinds. An unknown type string leaves
        // the whole state unchanged, including the current selection. update may run the lambda
        // more than once when writes race, so the lambda only builds a copy and has no side
        // effects.
        _posterState.update { currentState ->
             when (type) {
                "text" -> currentState.copy(selectedTextElementId = id, selectedPhotoElementId = null, selectedTrackElementId = null)
                "photo" -> currentState.copy(selectedTextElementId = null, selectedPhotoElementId = id, selectedTrackElementId = null)
                "track" -> currentState.copy(selectedTextElementId = null, selectedPhotoElementId = null, selectedTrackElementId = id)
                else -> currentState
            }
        }
    }

    /**
     * 清除选中的元素ID
     */
    fun clearSelectedElement() {
        // Uses update, so a concurrent edit to other fields is kept. applyTemplate calls this
        // after saving, and selection is never written to poster.json.
        _posterState.update { currentState ->
            currentState.copy(
                selectedTextElementId = null,
                selectedPhotoElementId = null,
                selectedTrackElementId = null
            )
        }
    }

    /**
     * 更新文本元素
     */
    fun updateTextElement(
        elementId: String? = null,
        offset: Offset? = null,
        fontWeight: FontWeight? = null,
        fontStyle: FontStyle? = null,
        scale: Float? = null,
        rotation: Float? = null,
        textColor: Color? = null,
        textAlpha: Float? = null,
        textBgColor: Color? = null,
        textBgAlpha: Float? = null,
        textBgPadding: Float? = null,
        strokeColor: Color? = null,
        strokeThickness: Float? = null,
        strokeAlpha: Float? = null,
        layoutDirection: LayoutDirection? = null,
        keyValueTextAlign: KeyValueTextAlign? = null
    ) {
        // A null argument keeps that field as it is, through applyTextChanges. A null or empty
        // elementId means "all": the change goes to every text element and to publicTextElement,
        // the shared style. For example, updateTextElement(scale = 2f) sets scale 2 on each
        // element and on the shared style and leaves colours, offsets and the rest alone. This
        // method never calls savePoster, so callers decide when to save.
        val currentState = _posterState.value
        val updatedTextElements = currentState.textElements.toMutableMap()

        // Inside forEach the loop only writes keys that already exist. That replaces values
        // without changing the map's structure, so iterating the LinkedHashMap while writing does
        // not throw ConcurrentModificationException.
        if (elementId == null || elementId == "") {
            updatedTextElements.forEach { (key, textElement) ->
                updatedTextElements[key] = applyTextChanges(
                    offset = offset,
                    weight = fontWeight,
                    style = fontStyle,
                    scale = scale,
                    rotation = rotation,
                    textColor = textColor,
                    textAlpha = textAlpha,
                    textBgColor = textBgColor,
                    textBgAlpha = textBgAlpha,
                    textBgPadding = textBgPadding,
                    strokeColor = strokeColor,
                    strokeThickness = strokeThickness,
                    strokeAlpha = strokeAlpha,
                    direction = layoutDirection,
                    align = keyValueTextAlign,
                    textElement = textElement
                )
            }

            val publicTextElement = applyTextChanges(
                offset = offset,
                weight = fontWeight,
                style = fontStyle,
                scale = scale,
                rotation = rotation,
                textColor = textColor,
                textAlpha = textAlpha,
                textBgColor = textBgColor,
                textBgAlpha = textBgAlpha,
                textBgPadding = textBgPadding,
                strokeColor = strokeColor,
                strokeThickness = strokeThickness,
                strokeAlpha = strokeAlpha,
                direction = layoutDirection,
                align = keyValueTextAlign,
                textElement = currentState.publicTextElement
            )
            _posterState.value = currentState.copy(
                textElements = updatedTextElements,
                publicTextElement = publicTextElement
            )
        } else {
            // 更新单个元素
            val textElement = updatedTextElements[elementId] ?: return
            // Reached only when the id exists; an unknown id returned just above without any
            // change to state.
            updatedTextElements[elementId] = applyTextChanges(
                offset = offset,
                weight = fontWeight,
                style = fontStyle,
                scale = scale,
                rotation = rotation,
                textColor = textColor,
                textAlpha = textAlpha,
                textBgColor = textBgColor,
                textBgAlpha = textBgAlpha,
                textBgPadding = textBgPadding,
                strokeColor = strokeColor,
                strokeThickness = strokeThickness,
                strokeAlpha = strokeAlpha,
                direction = layoutDirection,
                align = keyValueTextAlign,
                textElement = textElement
            )
            _posterState.value = currentState.copy(
                textElements = updatedTextElements
            )
        }
    }

    // 将 copy 逻辑提取为独立函数
    private fun applyTextChanges(
        offset: Offset?,
        weight: FontWeight?,
        style: FontStyle?,
        scale: Float?,
        rotation: Float?,
        textColor: Color?,
        textAlpha: Float?,
        textBgColor: Color?,
        textBgAlpha: Float?,
        textBgPadding: Float?,
        strokeColor: Color?,
        strokeThickness: Float?,
        strokeAlpha: Float?,
        direction: LayoutDirection?,
        align: KeyValueTextAlign?,
        textElement: TextElement
    ): TextElement {
        // Depends only on its arguments: null means keep, any other value wins. No field can be
        // reset to a missing value this way. id, text and propertyName are not parameters, so this
        // path never changes them.
        return textElement.copy(
            offset = offset ?: textElement.offset,
            fontWeight = weight ?: textElement.fontWeight,
            fontStyle = style ?: textElement.fontStyle,
            scale = scale ?: textElement.scale,
            rotation = rotation ?: textElement.rotation,
            color = textColor ?: textElement.color,
            alpha = textAlpha ?: textElement.alpha,
            textBgColor = textBgColor ?: textElement.textBgColor,
            textBgAlpha = textBgAlpha ?: textElement.textBgAlpha,
            textBgPadding = textBgPadding ?: textElement.textBgPadding,
            strokeColor = strokeColor ?: textElement.strokeColor,
            strokeThickness = strokeThickness ?: textElement.strokeThickness,
            strokeAlpha = strokeAlpha ?: textElement.strokeAlpha,
            layoutDirection = direction ?: textElement.layoutDirection,
            keyValueTextAlign = align ?: textElement.keyValueTextAlign
        )
    }

    /**
     * 更新轨迹元素
     */
    fun updateTrackElement(
        id: String? = null,
        trackFilePath: String? = null,
        svgFilePath: String? = null,
        color: Color? = null,
        alpha: Float? = null,
        offset: Offset? = null,
        scale: Float? = null,
        rotation: Float? = null
    ) {
        // Follows the same null-keeps rule and "all" mode as updateTextElement, for tracks and
        // publicTrackElement. In "all" mode a trackFilePath or svgFilePath argument is written to
        // every track at once. No save happens here.
        val currentState = _posterState.value
        val updatedTrackElements = currentState.trackElements.toMutableMap()

        if (id == null || id == "") {
            updatedTrackElements.forEach { (id, trackElement) ->
                updatedTrackElements[id] = applyTrackChanges(
                    trackFilePath = trackFilePath,
                    svgFilePath = svgFilePath,
                    color = color,
                    alpha = alpha,
                    offset = offset,
                    scale = scale,
                    rotation = rotation,
                    trackElement = trackElement
                )
            }

            val publicTrackElement = applyTrackChanges(
                trackFilePath = trackFilePath,
                svgFilePath = svgFilePath,
                color = color,
                alpha = alpha,
                offset = offset,
                scale = scale,
                rotation = rotation,
                trackElement = currentState.publicTrackElement
            )

            _posterState.value = currentState.copy(
                trackElements = updatedTrackElements,
                publicTrackElement = publicTrackElement
            )
        } else {
            // 获取要更新的轨迹元素
            val trackElement = updatedTrackElements[id] ?: return

            // 更新轨迹元素，使用 copy 函数创建新对象
            updatedTrackElements[id] = applyTrackChanges(
                trackFilePath = trackFilePath,
                svgFilePath = svgFilePath,
                color = color,
                alpha = alpha,
                offset = offset,
                scale = scale,
                rotation = rotation,
                trackElement = trackElement
            )

            // 更新状态
            _posterState.value = currentState.copy(
                trackElements = updatedTrackElements
            )
        }
    }

    // 将 copy 逻辑提取为独立函数
    private fun applyTrackChanges(
        trackFilePath: String?,
        svgFilePath: String?,
        color: Color?,
        alpha: Float?,
        offset: Offset?,
        scale: Float?,
        rotation: Float?,
        trackElement: TrackElement
    ): TrackElement {
        // Width and height are not parameters, so a track's size cannot change through this path;
        // only the listed fields are replaced.
        return trackElement.copy(
            trackFilePath = trackFilePath ?: trackElement.trackFilePath,
            svgFilePath = svgFilePath ?: trackElement.svgFilePath,
            color = color ?: trackElement.color,
            alpha = alpha ?: trackElement.alpha,
            offset = offset ?: trackElement.offset,
            scale = scale ?: trackElement.scale,
            rotation = rotation ?: trackElement.rotation
        )
    }

    /**
     * 更新图片元素
     * 当photoFilePath为null时，只更新其他属性
     */
    fun updatePhotoElement(
        id: String? = null,
        photoFilePath: String? = null,
        alpha: Float? = null,
        offset: Offset? = null,
        scale: Float? = null,
        rotation: Float? = null
    ) {
        // Same pattern for photos. In addition, a new photoFilePath makes applyPhotoChanges
        // recompute height from the image's aspect ratio and look up its MediaStore id. In "all"
        // mode each photo is resized against its own width.
        val currentState = _posterState.value
        val updatedPhotoElements = currentState.photoElements.toMutableMap()

        if (id == null || id == "") {
            updatedPhotoElements.forEach { (id, photoElement) ->
                val updatedElement = applyPhotoChanges(
                    photoFilePath = photoFilePath,
                    alpha = alpha,
                    offset = offset,
                    scale = scale,
                    rotation = rotation,
                    photoElement = photoElement
                )
                updatedPhotoElements[id] = updatedElement
            }

            val updatedElement = applyPhotoChanges(
                photoFilePath = photoFilePath,
                alpha = alpha,
                offset = offset,
                scale = scale,
                rotation = rotation,
                photoElement = currentState.publicPhotoElement
            )

            _posterState.value = currentState.copy(
                photoElements = updatedPhotoElements,
                publicPhotoElement = updatedElement
            )
        } else {
            // 获取要更新的图片元素
            val photoElement = updatedPhotoElements[id] ?: return

            // 更新图片元素
            val updatedPhotoElement =
                applyPhotoChanges(
                    photoFilePath = photoFilePath,
                    alpha = alpha,
                    offset = offset,
                    scale = scale,
                    rotation = rotation,
                    photoElement = photoElement
                )
            updatedPhotoElements[id] = updatedPhotoElement

            // 更新状态
            _posterState.value = currentState.copy(
                photoElements = updatedPhotoElements
            )
        }
    }

    // 将 copy 逻辑提取为独立函数；更换图片时按图片宽高比调整高度
    private fun applyPhotoChanges(
        photoFilePath: String?,
        alpha: Float?,
        offset: Offset?,
        scale: Float?,
        rotation: Float?,
        photoElement: PhotoElement
    ): PhotoElement {
        // A new path is handled first; alpha, offset, scale and rotation are then applied on top
        // of the element that step produced.
        val updatedElement = if (photoFilePath != null) {
            try {
                val uri = Uri.parse(photoFilePath)
                val imageSize = ImageUtils.getImageSize(context, uri)
                val bitmapWidth = imageSize.first
                val bitmapHeight = imageSize.second
                // If either image dimension reads as zero, the element is returned unchanged, and
                // the new path is not applied either. An exception instead keeps the old size and
                // mediaStoreId but takes the new path.
                if (bitmapWidth > 0 && bitmapHeight > 0) {
                    val aspectRatio = bitmapHeight.toFloat() / bitmapWidth.toFloat()
                    val displayMetrics = context.resources.displayMetrics
                    // The density multiply and divide cancel, so height in dp is width × (image
                    // height / image width). A 200dp-wide element given a 4000×3000 image becomes
                    // 200 × 0.75 = 150dp high. Width never changes.
                    photoElement.copy(
                        photoFilePath = photoFilePath,
                        mediaStoreId = MediaStoreQueryUtils.getMediaStoreId(uri), // 导出按 MediaStore ID 取图
                        height = (photoElement.width.value * displayMetrics.density * aspectRatio / displayMetrics.density).dp
                    )
                } else {
                    photoElement
                }
            } catch (e: Exception) {
                e.printStackTrace()
                photoElement.copy(photoFilePath = photoFilePath)
            }
        } else {
            photoElement
        }

        return updatedElement.copy(
            alpha = alpha ?: updatedElement.alpha,
            offset = offset ?: updatedElement.offset,
            scale = scale ?: updatedElement.scale,
            rotation = rotation ?: updatedElement.rotation
        )
    }

    /**
     * 更新背景
     */
    fun updateBackground(
        color: Color? = null,
        imageUri: Uri? = null,
        imageAlpha: Float? = null
    ) {
        // The actual work, including any saving, happens in updateBackgroundContent.
        viewModelScope.launch {
            updateBackgroundContent(
                imageUri,
                color,
                imageAlpha
            )
        }
    }

    /**
     * 移除背景图片
     */
    fun removeBackgroundImage() {
        viewModelScope.launch {
            val currentState = _posterState.value
            _posterState.value = currentState.copy(
                backgroundImageUri = null,
                backgroundImageMediaStoreId = System.currentTimeMillis(),
            )
        }
        // 自动保存海报
        savePoster()
    }

    /**
     * 更新预览尺寸
     */
    fun updatePreviewSize(size: Size) {
        // _isResizeClick links this to updateScaleRatio. A ratio change sets the flag and saves,
        // and the next preview-size report saves once more and clears it. Ordinary layout passes
        // therefore update the state without writing to disk.
        viewModelScope.launch {
            val currentState = _posterState.value
            _posterState.value = currentState.copy(
                previewSize = size
            )
        }
        // 由精度输入导致的预览尺寸变化时自动保存海报
        if (_isResizeClick) {
            savePoster()
            _isResizeClick = false // 重置标志位
        }
    }

    /**
     * 更新海报缩放比例
     */
    fun updateScaleRatio(scaleRatio: Float) {
        // posterScaleRatio is width divided by height: export height is posterWidth / ratio, so
        // 0.75 at 1080 px wide gives 1440 px.
        viewModelScope.launch {
            val currentState = _posterState.value
            _posterState.value = currentState.copy(
                posterScaleRatio = scaleRatio
            )
        }
        // 设置标志位，表示是精度输入导致的预览尺寸变化
        _isResizeClick = true
        // 当缩放比例变化时自动保存海报
        savePoster()
    }

    /**
     * 删除轨迹元素
     */
    fun removeTrackElement(id: String) {
        // Removing an id that is not present still swaps in an equal state and saves. The track's
        // file in tracks_svg stays on disk.
        val currentState = _posterState.value
        val updatedTrackElements = currentState.trackElements.toMutableMap()
        updatedTrackElements.remove(id)

        _posterState.value = currentState.copy(
            trackElements = updatedTrackElements
        )
        // 自动保存海报
        savePoster()
    }


    /**
     * 删除图片元素
     */
    fun removePhotoElement(id: String) {
        // Only the element is dropped. Its copied image file stays in the poster directory until
        // clearUnUsePhotos runs, which in this class happens only during applyTemplate.
        val currentState = _posterState.value
        val updatedPhotoElements = currentState.photoElements.toMutableMap()
        updatedPhotoElements.remove(id)

        _posterState.value = currentState.copy(
            photoElements = updatedPhotoElements
        )

        // 自动保存海报
        savePoster()
    }

    /**
     * 加载模板列表
     */
    fun loadTemplateList() {
        // Only subdirectories that contain config.json are listed, so a template folder whose
        // config was never written stays hidden. Names are sorted lexicographically. If listFiles
        // returns null, the list is empty.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 获取所有模板目录
                val templateDirs = _templateOutputDir.listFiles { file ->
                    file.isDirectory && File(file, "config.json").exists()
                } ?: emptyArray()

                // 更新模板ID列表
                val templateIds = templateDirs.map { it.name }.sorted()
                _templateIdsFlow.value = templateIds
            } catch (e: Exception) {
                e.printStackTrace()
                _templateIdsFlow.value = emptyList()
            }
        }
    }

    /**
     * 将模板应用到当前海报，按照规则进行合并
     */
    fun applyTemplate(templateId: String) {
        // The steps run in order: read config.json, merge it into the current state, save the
        // merged state, clear the selection, then delete poster images that nothing references any
        // more. A missing config sets an error and returns, and finally still clears the loading
        // flag.
        viewModelScope.launch {
            setIsLoading(true)
            _isApplyingTemplate.value = true
            try {
                // 加载模板配置
                val templateDir = File(_templateOutputDir, templateId)
                val configFile = File(templateDir, "config.json")

                if (!configFile.exists()) {
                    _errorMessage.value = "模板配置不存在"
                    return@launch
                }

                // 读取模板配置
                val jsonString = configFile.readText()
                // Gson returns null for empty file content. The !! below then throws, and the
                // catch reports that as a failed template.
                val templateData = gson.fromJson(jsonString, PosterSavedData::class.java)

                // 合并模板内容到当前海报
                mergeTemplateWithCurrentState(templateData!!, templateId)

                // 保存更新后的海报
                savePoster()

                // 清除选中状态
                clearSelectedElement()

                // 清理未使用的图片文件
                clearUnUsePhotos()

            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.value = "应用模板失败: ${e.message}"
            } finally {
                setIsLoading(false)
            }
        }
    }

    /**
     * 清理未使用的图片
     */
    private fun clearUnUsePhotos() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 获取当前正在使用的图片文件路径
                val currentState = _posterState.value
                val usedImagePaths = mutableSetOf<String>()

                // 添加照片元素中的图片路径
                currentState.photoElements.values
                    .filter { !it.photoFilePath.contains("transparent.png") }
                    .forEach {
                        usedImagePaths.add(File(it.photoFilePath).absolutePath)
                    }

                // 添加背景图片路径
                currentState.backgroundImageUri?.let {
                    if (!it.contains("transparent.png")) {
                        usedImagePaths.add(File(it).absolutePath)
                    }
                }

                // 获取海报目录中的所有图片文件
                val allImageFiles = _currentPosterDir.listFiles { file ->
                    file.isFile && listOf(
                        "png",
                        "jpg",
                        "jpeg",
                        "gif",
                        "bmp",
                        "webp"
                    ).contains(file.extension.lowercase())
                } ?: emptyArray()

                // 删除未使用的图片
                allImageFiles.forEach { imageFile ->
                    if (!usedImagePaths.contains(imageFile.absolutePath)) {
                        imageFile.delete()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 完成模板应用流程
    fun setApplyingTemplateFalse() {
        // The only place in this class that lowers _isApplyingTemplate.
        _isApplyingTemplate.value = false
    }

    /**
     * 合并模板轨迹到当前状态
     */
    private fun mergeTemplateTrack(
        currentState: PosterState,
        templateData: PosterSavedData,
        templateId: String,
    ): Map<String, TrackElement> {
        // Pairs tracks by position in each map's iteration order, not by id. The i-th current
        // track takes the i-th template track's colour, alpha, offset, scale and rotation, and
        // keeps its own files and size. Extra current tracks keep their style, and extra template
        // tracks are ignored. With 3 current tracks and 1 template track, only the first is
        // restyled.
        val currentTrackElements = currentState.trackElements

        // 处理轨迹元素
        val updatedTrackElements = currentTrackElements.toMutableMap()
        val currentTracks = currentTrackElements.values.toList()
        val templateTracks = templateData.trackElements.values.toList()
        val minTrackCount = minOf(currentTracks.size, templateTracks.size)

        // 对应顺序更新轨迹
        for (i in 0 until minTrackCount) {
            val currentTrack = currentTracks[i]
            val templateTrack = templateTracks[i]

            // 更新轨迹属性
            val offset = Offset(templateTrack.offsetX, templateTrack.offsetY)
            updatedTrackElements[currentTrack.id] = currentTrack.copy(
                color = Color(templateTrack.colorValue.toULong()),
                alpha = templateTrack.alpha,
                offset = offset,
                scale = templateTrack.scale,
                rotation = templateTrack.rotation
            )
        }

        return updatedTrackElements
    }

    /**
     * 根据模板数据合并当前状态
     */
    private fun mergeTemplateWithCurrentState(
        templateData: PosterSavedData,
        templateId: String
    ) {
        // 获取当前状态
        val currentState = _posterState.value
        // Builds the merged state and publishes it without saving; applyTemplate saves afterwards.
        // Global settings are replaced, tracks and photos are restyled by position, and text is
        // matched by id.
        val trackEntity = currentState.trackEntity

        // 1. 合并海报配置（直接覆盖）
        val backgroundImage = templateData.backgroundImageUri?.let {
            // The template stores its background as a name relative to its own directory. That
            // file is copied into the poster directory as "background". If the copy yields null,
            // the stored value is kept as it is. If the template has no background, the current
            // one stays.
            val uri = File(File(_templateOutputDir, templateId), it).absolutePath
            FileOperationsUtils.copyFileToDir(uri, _currentPosterDir, "background")
                ?.absolutePath
                ?: templateData.backgroundImageUri
        } ?: currentState.backgroundImageUri

        // Global settings are overwritten outright. The background is now a file path (or the
        // current URI), so no MediaStore id applies to it.
        val updatedGlobalConfig = currentState.copy(
            posterScaleRatio = templateData.posterScaleRatio,
            backgroundColor = Color(templateData.backgroundColor.toULong()),
            backgroundImageUri = backgroundImage,
            backgroundImageAlpha = templateData.backgroundImageAlpha,
            backgroundImageMediaStoreId = null
        )

        // 2. 轨迹元素按顺序替换
        val updatedTrackElements = mergeTemplateTrack(currentState, templateData, templateId)

        // 3. 图片元素按顺序替换
        val updatedPhotoElements = currentState.photoElements.toMutableMap()
        val currentPhotos = currentState.photoElements.values.toList()
        val templatePhotos = templateData.photoElements.values.toList()

        // Photos pair by position like tracks. Size, alpha, offset, scale and rotation come from
        // the template, while the current picture and id are kept. For example, with 1 current
        // photo and 3 template photos, the first is restyled and two new photos are created from
        // the template's image files.
        val minPhotoCount = minOf(currentPhotos.size, templatePhotos.size)
        for (i in 0 until minPhotoCount) {
            val currentPhoto = currentPhotos[i]
            val templatePhoto = templatePhotos[i]

            updatedPhotoElements[currentPhoto.id] = currentPhoto.copy(
                alpha = templatePhoto.alpha,
                width = templatePhoto.width.dp,
                height = templatePhoto.height.dp,
                offset = Offset(templatePhoto.offsetX, templatePhoto.offsetY),
                scale = templatePhoto.scale,
                rotation = templatePhoto.rotation
            )
        }

        // 如果模板中有更多图片元素，需要添加新的图片元素
        if (templatePhotos.size > currentPhotos.size) {
            // 获取模板目录
            val templateDir = File(_templateOutputDir, templateId)

            // Each extra template photo is copied under a random photo_<uuid> name and gets a new
            // random id. If the copy yields null, the element shows the transparent placeholder.
            for (i in currentPhotos.size until templatePhotos.size) {
                val templatePhoto = templatePhotos[i]

                val fileUri = File(templateDir, templatePhoto.photoFilePath).absolutePath

                // 创建新的图片文件到海报文件夹
                val copiedFile = FileOperationsUtils.copyFileToDir(
                    fileUri,
                    _currentPosterDir,
                    "photo_${UUID.randomUUID()}",
                    null,
                    true
                )

                val imagePath = copiedFile?.absolutePath ?: _transparentFilePath

                val fileId = UUID.randomUUID().toString()
                val newPhoto = PhotoElement(
                    id = fileId,
                    photoFilePath = imagePath,
                    alpha = templatePhoto.alpha,
                    width = templatePhoto.width.dp,
                    height = templatePhoto.height.dp,
                    offset = Offset(templatePhoto.offsetX, templatePhoto.offsetY),
                    scale = templatePhoto.scale,
                    rotation = templatePhoto.rotation
                )
                updatedPhotoElements[newPhoto.id] = newPhoto
            }
        }

        // 4. 参数元素按对应id的样式替换
        val updatedTextElements = currentState.textElements.toMutableMap()
        // Text elements are matched by id. For a matched preset (non-empty propertyName), the
        // value is recomputed from the current track using the template element's id. Custom text
        // keeps its current wording. All styling comes from the template. An id that only the
        // template has is added with the template's stored text, and current elements missing from
        // the template are kept unchanged.
        templateData.textElements.forEach { (id, templateElement) ->
            val currentElement = currentState.textElements[id]
            if (currentElement != null) {
                val displayText = if (templateElement.propertyName.isNotEmpty()) {
                    // 使用getPropertyValueDisplay获取该属性的实际值
                    getPropertyValueDisplay(trackEntity, templateElement.id)
                } else {
                    // 如果propertyName为空（自定义文本），则保留当前的文本内容
                    currentElement.text
                }

                // 更新文本元素属性
                updatedTextElements[id] = currentElement.copy(
                    text = displayText,
                    offset = Offset(templateElement.offsetX, templateElement.offsetY),
                    fontWeight = FontWeight(templateElement.fontWeight),
                    fontStyle = if (templateElement.fontStyle == 0) FontStyle.Normal else FontStyle.Italic,
                    scale = templateElement.scale,
                    rotation = templateElement.rotation,
                    color = Color(templateElement.colorValue.toULong()),
                    alpha = templateElement.alpha,
                    textBgColor = Color(templateElement.textBgColorValue.toULong()),
                    textBgAlpha = templateElement.textBgAlpha,
                    textBgPadding = templateElement.textBgPadding,
                    strokeColor = Color(templateElement.strokeColorValue.toULong()),
                    strokeThickness = templateElement.strokeThickness,
                    strokeAlpha = templateElement.strokeAlpha,
                    layoutDirection = templateElement.layoutDirection,
                    keyValueTextAlign = templateElement.keyValueTextAlign
                )
            } else {
                // 如果当前状态中没有对应的文本元素，添加新的
                updatedTextElements[id] = TextElement(
                    id = templateElement.id,
                    text = templateElement.text,
                    propertyName = templateElement.propertyName,
                    offset = Offset(templateElement.offsetX, templateElement.offsetY),
                    fontWeight = FontWeight(templateElement.fontWeight),
                    fontStyle = if (templateElement.fontStyle == 0) FontStyle.Normal else FontStyle.Italic,
                    scale = templateElement.scale,
                    rotation = templateElement.rotation,
                    color = Color(templateElement.colorValue.toULong()),
                    alpha = templateElement.alpha,
                    textBgColor = Color(templateElement.textBgColorValue.toULong()),
                    textBgAlpha = templateElement.textBgAlpha,
                    textBgPadding = templateElement.textBgPadding,
                    strokeColor = Color(templateElement.strokeColorValue.toULong()),
                    strokeThickness = templateElement.strokeThickness,
                    strokeAlpha = templateElement.strokeAlpha,
                    layoutDirection = templateElement.layoutDirection,
                    keyValueTextAlign = templateElement.keyValueTextAlign
                )
            }
        }


        // 更新状态并清除选中（不触发保存，由调用者统一处理）
        _posterState.value = updatedGlobalConfig.copy(
            trackElements = updatedTrackElements,
            textElements = updatedTextElements,
            photoElements = updatedPhotoElements,
            selectedTextElementId = null,
            selectedPhotoElementId = null,
            selectedTrackElementId = null
        )
    }

    /**
     * 获取属性值的显示文本
     */
    private fun getPropertyValueDisplay(trackEntity: TrackEntity, propertyName: String): String {
        // Formats one track statistic by property id; an unknown id gives an empty string. A null
        // altitude, slope or climb shows as 0. toInt truncates, so a maxAltitude of 1234.9 shows
        // as "1234 m". maxDownSlope is shown as an absolute value, so a descent prints without its
        // minus sign.
        return when (propertyName) {
            "distance" -> {
                getDistance(trackEntity.distance)
            }

            "duration" -> {
                val startTime = trackEntity.startTime
                val endTime = trackEntity.endTime
                val duration =
                    DateTimeFormatDetector.formatDurationBetween(startTime, endTime)
                duration
            }

            "averageSpeed" -> {
                // Without an end time the result is "---". Otherwise distance is divided by the
                // whole seconds of Duration.between, passed to convertSpeedToKm and followed by "
                // km/h". A null distance passes null through to convertSpeedToKm.
                if (trackEntity.endTime == null) "---" else {
                    val trackDistance = trackEntity.distance
                    val startTime = trackEntity.startTime
                    val endTime = trackEntity.endTime
                    convertSpeedToKm(trackDistance?.let {
                        it / Duration.between(startTime, endTime).toSeconds()
                    }) + " km/h"
                }
            }

            "maxSpeed" -> {
                convertSpeedToKm(trackEntity.maxSpeed) + " km/h"
            }

            "maxAltitude" -> {
                (trackEntity.maxAltitude?.toInt() ?: 0).toString() + " m"
            }

            "maxUpSlope" -> {
                (trackEntity.maxUpSlope?.roundToOneDecimal() ?: 0.0).toString() + " %"
            }

            "maxDownSlope" -> {
                (trackEntity.maxDownSlope ?: 0.0).absoluteValue.roundToOneDecimal().toString() + " %"
            }

            "cumulativeClimb" -> {
                (trackEntity.cumulativeClimb?.toInt() ?: 0).toString() + " m"
            }

            else -> {
                ""
            }
        }
    }

    /**
     * 导出海报
     */
    fun exportPoster(
        posterWidth: Int = 1080,
    ) {
        // Rendering and writing run on IO, and the flows are updated from the launching coroutine.
        // exportPosterToMediaStore catches its own errors and returns null, so this catch only
        // sees what escapes it. The final message is set after both paths.
        viewModelScope.launch {
            try {
                _exportState.value = ExportState.EXPORTING
                _exportMessage.value = "正在导出海报..."

                val exportedPath = withContext(Dispatchers.IO) {
                    exportPosterToMediaStore(posterWidth)
                }

                if (exportedPath != null) {
                    _exportState.value = ExportState.SUCCESS
                } else {
                    _exportState.value = ExportState.ERROR
                    _errorMessage.value = "导出失败"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _exportState.value = ExportState.ERROR
                _errorMessage.value = "导出失败: ${e.message}"
            }

            // 将导出完成的消息传递给UI
            _exportMessage.value = if (_exportState.value == ExportState.SUCCESS) {
                "海报已保存到图库"
            } else {
                "保存失败"
            }
        }
    }

    /**
     * 导出海报到MediaStore
     *
     * @param posterWidth 海报宽度
     * @return 导出的文件 URI
     */
    internal suspend fun exportPosterToMediaStore(
        posterWidth: Int
    ): String? {
        // Renders the current state at posterWidth, writes it as PNG and recycles the bitmap right
        // after the save attempt. Returns the content URI as a string, or null on any failure.
        try {
            // 创建海报位图
            val bitmap = createPosterBitmap(posterWidth, _posterState.value)

            // 保存到 MediaStore
            val uri = saveBitmapToMediaStore(bitmap)
            bitmap.recycle()
            return uri?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Holds the per-export geometry so every draw helper maps preview coordinates onto the bitmap
     * the same way. createPosterBitmap builds it once per call.
     */
    private data class DrawingContext(
        val posterWidth: Int,
        val posterHeight: Int,
        val previewWidth: Float,
        val previewHeight: Float,
        val scaleFactor: Float,
        val posterCenterX: Float,
        val posterCenterY: Float,
        val displayMetrics: DisplayMetrics
    )

    /**
     * 创建海报位图
     *
     * @param posterWidth 海报宽度
     * @param state 海报状态
     */
    private suspend fun createPosterBitmap(
        posterWidth: Int,
        state: PosterState
    ): Bitmap {
        // 计算海报高度
        val posterHeight = (posterWidth.toFloat() / _posterState.value.posterScaleRatio).toInt()

        // 创建海报位图
        val bitmap = createBitmap(posterWidth, posterHeight)
        /**
         * posterHeight comes from the ratio, for example 1080 / 0.75 = 1440. The height is read
         * from _posterState rather than from the state argument. The bitmap from createBitmap is
         * the canvas every layer draws into.
         */
        val canvas = Canvas(bitmap)

        // 获取全局配置的预览尺寸
        val previewWidth = state.previewSize.width
        val previewHeight = state.previewSize.height

        // 创建绘制上下文
        val displayMetrics = context.resources.displayMetrics
        /**
         * Takes the smaller of the two preview-to-poster ratios, and uses 1 for an axis whose
         * preview size is still 0. A 1080×1440 poster from a 360×480 preview gives min(3, 3) = 3.
         * A 400×480 preview gives min(2.7, 3) = 2.7.
         */
        val scaleFactor = context.let { ctx ->
            min(
                if (previewWidth > 0f) posterWidth / previewWidth else 1f,
                if (previewHeight > 0f) posterHeight / previewHeight else 1f,
            )
        }

        // 海报中心点
        val posterCenterX = posterWidth / 2f
        val posterCenterY = posterHeight / 2f

        val drawingContext = DrawingContext(
            posterWidth = posterWidth,
            posterHeight = posterHeight,
            previewWidth = previewWidth,
            previewHeight = previewHeight,
            scaleFactor = scaleFactor,
            posterCenterX = posterCenterX,
            posterCenterY = posterCenterY,
            displayMetrics = displayMetrics
        )

        // 填充背景色
        canvas.drawColor(state.backgroundColor.toArgb())

        // 绘制背景图片
        val backgroundImageUri = state.backgroundImagetUri
        /**
         * Layers are drawn in a fixed order: colour, background image, photos, tracks, then text.
         * Text therefore always sits above pictures and tracks, whatever the selection.
         */
        if (backgroundImageUri != null) {
            drawBackgroundImage(
                canvas,
                backgroundImageUri,
                state.backgroundImageAlpha,
                drawingContext
            )
        }

        // 绘制图片元素
        if (state.photoElements.isNotEmpty()) {
            state.photoElements.values.forEach { photo ->
                drawPhotoElement(canvas, photo, drawingContext)
            }
        }

        // 绘制轨迹元素
        state.trackElements.values.forEach { track ->
            drawTrackElement(canvas, track, drawingContext)
        }

        // 绘制文本元素
        state.textElements.values.forEach { text ->
            drawTextElement(canvas, text, drawingContext)
        }

        // 如果当前用户是免费订阅用户，则绘制 LOGO
        if ((currentUser.value as UserEntity).isFreeSubscription()) {
            // Free-subscription users get a centred banner of logo plus app name, 20dp from the
            // top. Sizes use screen density, not the poster scale. At density 3 the logo is 48×58
            // px, the gap 24 px and the text 42 px on any export width, including the 200 px
            // template thumbnail.
            val logoDrawable = context.getDrawable(R.drawable.logo)
            val appName = context.getString(R.string.app_name)
            val scaleFactor = drawingContext.displayMetrics.density

            // 设置 logo 尺寸 (16dp x 19.52dp)
            val logoWidth = (16 * scaleFactor).toInt()
            val logoHeight = (19.52f * scaleFactor).toInt()
            val spacing = (8 * scaleFactor).toInt()

            // 计算文本宽度
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.White.toArgb()
                textSize = 14 * scaleFactor // 14dp
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.LEFT
            }
            val textWidth = textPaint.measureText(appName)

            // 计算总宽度以实现居中
            val totalWidth = logoWidth + spacing + textWidth
            // startX centres the logo and text together. With a 1080 px poster and a total width
            // of 300 px, startX = (1080 − 300) / 2 = 390.
            val startX = (drawingContext.posterWidth - totalWidth) / 2f
            // 距顶部的边距
            val startY = (20 * scaleFactor).toInt()

            // 绘制 logo
            logoDrawable?.apply {
                setBounds(
                    startX.toInt(),
                    startY,
                    startX.toInt() + logoWidth,
                    startY + logoHeight
                )
                draw(canvas)
            }

            // 绘制应用程序名称文本
            val textX = startX + logoWidth + spacing
            // ascent is negative, so subtracting the mean of descent and ascent from the logo's
            // vertical midline places the text's visual centre on that midline.
            val textYPos = startY + logoHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
            canvas.drawText(appName, textX, textYPos, textPaint)
        }

        return bitmap
    }

    /**
     * 将位图保存到 MediaStore
     *
     * @param bitmap 要保存的位图
     * @return 保存后的 URI
     */
    private fun saveBitmapToMediaStore(bitmap: Bitmap): Uri? {
        // The display name carries the local time to the second, using the pattern
        // yyyyMMdd_HHmmss, so two exports in the same second ask for the same name.
        val fileName =
            "Poster_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.png"

        // RELATIVE_PATH puts the image in Pictures/<app name>. IS_PENDING = 1 keeps the row hidden
        // from other apps until the PNG is written and the flag is cleared below.
        val contentValues = contentValuesOf(
            MediaStore.MediaColumns.DISPLAY_NAME to fileName,
            MediaStore.MediaColumns.MIME_TYPE to "image/png",
            MediaStore.MediaColumns.RELATIVE_PATH to "${Environment.DIRECTORY_PICTURES}/${
                ContextCompat.getString(context, R.string.app_name)
            }",
            MediaStore.MediaColumns.IS_PENDING to 1
        )

        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        if (uri != null) {
            try {
                val outputStream = resolver.openOutputStream(uri) ?: return null

                // use closes the stream on every path, including the return from inside the block.
                outputStream.use { stream ->
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                        // 写入完成，取消待处理标记
                        resolver.update(
                            uri,
                            contentValuesOf(MediaStore.MediaColumns.IS_PENDING to 0),
                            null,
                            null
                        )
                        return uri
                    }
                }
                return null
            } catch (e: Exception) {
                e.printStackTrace()
                // On an exception the half-written row is deleted, so no broken entry stays in the
                // gallery.
                resolver.delete(uri, null, null)
            }
        }
        return null
    }

    /**
     * 绘制背景图片
     */
    private fun drawBackgroundImage(
        canvas: Canvas,
        uri: Uri,
        alpha: Float,
        drawingContext: DrawingContext
    ) {
        // Scales the image to cover the whole poster using the larger axis ratio, centres it and
        // crops the overflow. A 2000×1000 image on 1080×1440 gives scaleX 0.54 and scaleY 1.44, so
        // the scale is 1.44. The image is drawn at 2880×1440 with left −900 and top 0. Alpha 0.5
        // becomes paint alpha 127.
        try {
            // 使用通用方法将 URI 转换为 Bitmap
            val backgroundBitmap = ImageUtils.loadBitmap(context, uri)

            if (backgroundBitmap != null) {
                val paint = Paint().apply { this.alpha = (alpha * 255).toInt() }

                // 计算缩放比例，确保背景图片填满整个画布
                val scaleX =
                    drawingContext.posterWidth.toFloat() / backgroundBitmap.width
                val scaleY =
                    drawingContext.posterHeight.toFloat() / backgroundBitmap.height
                val scale = max(scaleX, scaleY)

                // 计算缩放后的尺寸
                val scaledWidth = backgroundBitmap.width * scale
                val scaledHeight = backgroundBitmap.height * scale

                // 计算绘制位置（居中）
                val left = (drawingContext.posterWidth - scaledWidth) / 2
                val top = (drawingContext.posterHeight - scaledHeight) / 2

                // 创建变换矩阵
                val matrix = android.graphics.Matrix().apply {
                    // Scaling comes before translation, so left and top are in poster pixels.
                    postScale(scale, scale)
                    postTranslate(left, top)
                }

                canvas.drawBitmap(backgroundBitmap, matrix, paint)
                // The bitmap is loaded for each export and recycled as soon as it is drawn.
                backgroundBitmap.recycle()
            }
        } catch (e: Exception) {
            // If loading or drawing fails, only the background colour shows and the export
            // continues.
            e.printStackTrace()
        }
    }

    /**
     * 绘制轨迹元素
     */
    private suspend fun drawTrackElement(
        canvas: Canvas,
        element: TrackElement,
        drawingContext: DrawingContext
    ) {
        // A missing SVG file is skipped. The SvgDecoder-enabled imageLoader field decodes the SVG
        // at the poster size. The result is drawn into a bitmap of the drawable's own size, then
        // LayoutCalculationUtils places it the same way as a photo.
        try {
            val svgFile = File(element.svgFilePath)
            if (!svgFile.exists()) return

            // 使用Coil加载SVG
            val request = ImageRequest.Builder(context)
                .data(svgFile)
                .size(
                    drawingContext.posterWidth,
                    drawingContext.posterHeight
                )
                .build()

            // execute suspends, which is why this helper and createPosterBitmap are suspend
            // functions.
            val result = imageLoader.execute(request)
            val drawable = result.image ?: return

            val svgBitmap = createBitmap(
                drawable.width,
                drawable.height
            )
            drawable.draw(Canvas(svgBitmap))

            // 计算轨迹元素在导出画布上的位置和尺寸
            val layoutParams = LayoutCalculationParams(
                elementOffset = element.offset,
                elementScale = element.scale,
                elementRotation = element.rotation,
                elementWidth = element.width,
                elementHeight = element.height,
                originalBitmapWidth = svgBitmap.width,
                originalBitmapHeight = svgBitmap.height,
                posterWidth = drawingContext.posterWidth,
                posterHeight = drawingContext.posterHeight,
                previewWidth = drawingContext.previewWidth,
                previewHeight = drawingContext.previewHeight,
                displayMetrics = drawingContext.displayMetrics,
                scaleFactor = drawingContext.scaleFactor,
                posterCenterX = drawingContext.posterCenterX,
                posterCenterY = drawingContext.posterCenterY
            )

            val layoutResult = LayoutCalculationUtils.calculateElementLayout(layoutParams)

            // 创建变换矩阵
            val matrixParams = MatrixTransformParams(
                scaleX = layoutResult.scaleX,
                scaleY = layoutResult.scaleY,
                rotation = element.rotation,
                originalWidth = svgBitmap.width,
                originalHeight = svgBitmap.height
            )

            val matrix = LayoutCalculationUtils.createTransformMatrix(layoutResult, matrixParams)

            // 绘制轨迹元素
            val paint = Paint().apply {
                alpha = (element.alpha * 255).toInt()
                // SRC_IN keeps the SVG's alpha shape and paints every visible pixel in the element
                // colour, so the SVG's own colours do not matter. Alpha 0.5 becomes paint alpha
                // 127.
                colorFilter = PorterDuffColorFilter(element.color.toArgb(), PorterDuff.Mode.SRC_IN)
                isAntiAlias = true
            }

            canvas.drawBitmap(svgBitmap, matrix, paint)
            svgBitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 绘制图片元素
     */
    private fun drawPhotoElement(
        canvas: Canvas,
        element: PhotoElement,
        drawingContext: DrawingContext
    ) {
        // When element.uri is null, the photo is skipped with an error log. Otherwise the bitmap
        // is placed with the same layout and matrix helpers as tracks, but without a colour
        // filter, and recycled after drawing.
        try {
            // 直接使用 URI 通用方法加载图片
            val uri = element.uri
            if (uri == null) {
                Log.e("PosterViewModel", "无法获取图片 URI: ${element.id}")
                return
            }
            val bitmap = ImageUtils.loadBitmap(context, uri)

            if (bitmap != null) {
                // 计算图片元素在导出画布上的位置和尺寸
                val layoutParams = LayoutCalculationParams(
                    elementOffset = element.offset,
                    elementScale = element.scale,
                    elementRotation = element.rotation,
                    elementWidth = element.width,
                    elementHeight = element.height,
                    originalBitmapWidth = bitmap.width,
                    originalBitmapHeight = bitmap.height,
                    posterWidth = drawingContext.posterWidth,
                    posterHeight = drawingContext.posterHeight,
                    previewWidth = drawingContext.previewWidth,
                    previewHeight = drawingContext.previewHeight,
                    displayMetrics = drawingContext.displayMetrics,
                    scaleFactor = drawingContext.scaleFactor,
                    posterCenterX = drawingContext.posterCenterX,
                    posterCenterY = drawingContext.posterCenterY
                )

                val layoutResult = LayoutCalculationUtils.calculateElementLayout(layoutParams)

                // 创建变换矩阵
                val matrixParams = MatrixTransformParams(
                    scaleX = layoutResult.scaleX,
                    scaleY = layoutResult.scaleY,
                    rotation = element.rotation,
                    originalWidth = bitmap.width,
                    originalHeight = bitmap.height
                )

                val matrix = LayoutCalculationUtils.createTransformMatrix(layoutResult, matrixParams)

                // 绘制图片元素
                val paint = Paint().apply {
                    alpha = (element.alpha * 255).toInt()
                    isAntiAlias = true
                }

                canvas.drawBitmap(bitmap, matrix, paint)

                bitmap.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 绘制文本元素
     */
    private fun drawTextElement(
        canvas: Canvas,
        element: TextElement,
        drawingContext: DrawingContext
    ) {
        // Draws a caption and value pair, propertyName and text, with an optional background box
        // and stroke around both. Nothing is drawn while either preview dimension is 0, because
        // calculateTextLayout maps positions from the preview size onto the poster.
        try {
            // 检查文本内容
            if (element.text.isEmpty() && element.propertyName.isEmpty()) return

            // 检查预览尺寸
            if (drawingContext.previewWidth == 0f) return
            if (drawingContext.previewHeight == 0f) return

            // 计算文本元素在导出画布上的位置和尺寸
            val layoutParams = TextLayoutParams(
                text = element.text,
                propertyName = element.propertyName,
                offset = element.offset,
                scale = element.scale,
                rotation = element.rotation,
                textPadding = element.textBgPadding,
                layoutDirection = element.layoutDirection
            )

            val layoutResult = LayoutCalculationUtils.calculateTextLayout(
                layoutParams,
                drawingContext.posterWidth,
                drawingContext.posterHeight,
                drawingContext.previewWidth,
                drawingContext.previewHeight,
                drawingContext.displayMetrics
            )

            // 创建画笔
            val paint = TextMeasurementUtils.createTextPaint(
                color = element.color.toArgb(),
                alpha = element.alpha,
                textSize = layoutResult.finalTextSize,
                fontWeight = element.fontWeight,
                fontStyle = element.fontStyle
            )

            // keyPaint starts as an exact copy of paint. Below, paint draws propertyName and
            // keyPaint draws element.text.
            val keyPaint = Paint(paint)

            // 计算文本尺寸
            val keySize = TextMeasurementUtils.measureTextSize(element.propertyName, paint)
            val valueSize = TextMeasurementUtils.measureTextSize(element.text, keyPaint)

            // 根据布局方向计算总尺寸（属性名与属性值间距 10dp）
            val spacing =
                drawingContext.displayMetrics.density * 10f * layoutResult.combinedScale
            // The gap between caption and value is 10dp scaled by combinedScale: at density 3 and
            // combinedScale 1 it is 30 px.
            val measurement = TextMeasurementUtils.measureKeyValueLayout(
                element.propertyName,
                element.text,
                paint,
                keyPaint,
                element.layoutDirection,
                spacing
            )

            // The background padding is added on each side, so a 300×60 text block with 12 px
            // padding becomes a 324×84 box.
            val textWidth = measurement.totalWidth + 2 * layoutResult.backgroundPaddingPx
            val textHeight = measurement.totalHeight + 2 * layoutResult.backgroundPaddingPx

            // 计算文本绘制位置（中心点）
            val left = layoutResult.posterX - textWidth / 2f
            // 限制Y坐标下限，确保不会超出画布上边界
            val minY = 120f // 最小Y坐标，留出一定边距
            // top is clamped to at least 120 px from the poster's top edge, so a label placed
            // higher is pushed down. left is not clamped. The rotation below still pivots on the
            // unclamped centre.
            val top = (layoutResult.posterY - textHeight / 2f).coerceAtLeast(minY)

            // 应用旋转
            canvas.withRotation(
                element.rotation,
                layoutResult.posterX,
                layoutResult.posterY
            ) {
                // 绘制背景（与预览对齐）
                if (element.textBgAlpha > 0f) {
                    // Background and stroke share the same rectangle. A zero background alpha
                    // skips the fill. The stroke needs both thickness and alpha above zero, and
                    // its width is scaled by combinedScale.
                    val bgPaint = TextMeasurementUtils.createBackgroundPaint(
                        element.textBgColor.toArgb(),
                        element.textBgAlpha
                    )
                    drawRect(
                        left,
                        top,
                        left + textWidth,
                        top + textHeight,
                        bgPaint
                    )
                }

                // 绘制描边（与预览对齐）
                if (element.strokeThickness > 0f && element.strokeAlpha > 0f) {
                    val strokePaint = TextMeasurementUtils.createStrokePaint(
                        element.strokeColor.toArgb(),
                        element.strokeAlpha,
                        element.strokeThickness * layoutResult.combinedScale
                    )
                    drawRect(
                        left,
                        top,
                        left + textWidth,
                        top + textHeight,
                        strokePaint
                    )
                }

                // 计算文本起始坐标
                val textStartX = left + layoutResult.backgroundPaddingPx
                // Text starts inside the padding, at the box's top-left corner plus
                // backgroundPaddingPx.
                val textStartY = top + layoutResult.backgroundPaddingPx

                // 根据布局方向绘制文本
                when (element.layoutDirection) {
                    // In horizontal layouts, calculateVerticalPosition gives each baseline from
                    // the alignment. The second item starts after the first item's width plus
                    // spacing, for example 12 + 150 + 30 = 192.
                    LayoutDirection.Horizontal_KEY_VALUE -> {
                        // 水平布局：属性名在左，属性值在右
                        val keyY = TextMeasurementUtils.calculateVerticalPosition(
                            paint,
                            textStartY,
                            measurement.totalHeight,
                            element.keyValueTextAlign
                        )
                        val valueY = TextMeasurementUtils.calculateVerticalPosition(
                            keyPaint,
                            textStartY,
                            measurement.totalHeight,
                            element.keyValueTextAlign
                        )

                        drawText(element.propertyName, textStartX, keyY, paint)
                        drawText(
                            element.text,
                            textStartX + keySize.width + spacing,
                            valueY,
                            keyPaint
                        )
                    }

                    // Mirror of the case above: the value comes first, and the caption starts
                    // after the value's width plus spacing.
                    LayoutDirection.Horizontal_VALUE_KEY -> {
                        // 水平布局：属性值在左，属性名在右
                        val keyY = TextMeasurementUtils.calculateVerticalPosition(
                            paint,
                            textStartY,
                            measurement.totalHeight,
                            element.keyValueTextAlign
                        )
                        val valueY = TextMeasurementUtils.calculateVerticalPosition(
                            keyPaint,
                            textStartY,
                            measurement.totalHeight,
                            element.keyValueTextAlign
                        )

                        drawText(element.text, textStartX, valueY, keyPaint)
                        drawText(
                            element.propertyName,
                            textStartX + valueSize.width + spacing,
                            keyY,
                            paint
                        )
                    }

                    // In vertical layouts the first line's baseline is its top minus ascent, since
                    // ascent is negative. The second line starts one line height plus spacing
                    // lower. calculateHorizontalPosition places each line within totalWidth
                    // according to keyValueTextAlign.
                    LayoutDirection.Vertical_KEY_VALUE -> {
                        // 垂直布局：属性名在上，属性值在下
                        // 计算文本绘制位置（考虑水平对齐）
                        val keyX = TextMeasurementUtils.calculateHorizontalPosition(
                            paint,
                            element.propertyName,
                            textStartX,
                            measurement.totalWidth,
                            element.keyValueTextAlign
                        )
                        val valueX = TextMeasurementUtils.calculateHorizontalPosition(
                            keyPaint,
                            element.text,
                            textStartX,
                            measurement.totalWidth,
                            element.keyValueTextAlign
                        )

                        drawText(element.propertyName, keyX, textStartY - paint.fontMetrics.ascent, paint)
                        drawText(
                            element.text,
                            valueX,
                            textStartY + keySize.height + spacing - keyPaint.fontMetrics.ascent,
                            keyPaint
                        )
                    }

                    // Mirror of the case above: the value is on the first line, and the caption
                    // sits below it at the value's height plus spacing.
                    LayoutDirection.Vertical_VALUE_KEY -> {
                        // 垂直布局：属性值在上，属性名在下
                        // 计算文本绘制位置（考虑水平对齐）
                        val keyX = TextMeasurementUtils.calculateHorizontalPosition(
                            paint,
                            element.propertyName,
                            textStartX,
                            measurement.totalWidth,
                            element.keyValueTextAlign
                        )
                        val valueX = TextMeasurementUtils.calculateHorizontalPosition(
                            keyPaint,
                            element.text,
                            textStartX,
                            measurement.totalWidth,
                            element.keyValueTextAlign
                        )

                        drawText(element.text, valueX, textStartY - keyPaint.fontMetrics.ascent, keyPaint)
                        drawText(
                            element.propertyName,
                            keyX,
                            textStartY + valueSize.height + spacing - paint.fontMetrics.ascent,
                            paint
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // A failure skips only this label; the other layers are still drawn.
            e.printStackTrace()
        }
    }

    /**
     * 保存当前海报为模板
     */
    fun savePosterAsTemplate() {
        // The template directory is named after the current track's UUID, so saving again from the
        // same track overwrites that template. Track file paths are blanked and images are copied
        // in and referred to by name. Then config.json and a 200 px wide thumbnail are written and
        // the list is reloaded.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // These flows are written from IO here; MutableStateFlow accepts writes from any
                // thread.
                _exportState.value = ExportState.EXPORTING
                _exportMessage.value = "正在保存模板..."

                val trackId = _posterState.value.trackEntity.uuid.toString()

                // 创建模板文件夹
                val templateDir = File(_templateOutputDir, trackId)
                FileOperationsUtils.ensureDirectoryExists(templateDir, true)

                // 复制海报配置
                val currentState = _posterState.value

                // 创建新的状态副本，用于保存模板
                val templateTrackElements =
                    mutableMapOf<String, TrackElement>()
                val templatePhotoElements = mutableMapOf<String, PhotoElement>()

                // 处理轨迹元素 - 只保存必要信息，不保存实际文件路径
                currentState.trackElements.forEach { (id, trackElement) ->
                    val templateTrackElement = trackElement.copy(
                        trackFilePath = "",  // 清空轨迹文件路径
                        svgFilePath = ""     // 清空SVG文件路径
                    )
                    templateTrackElements[id] = templateTrackElement
                }

                // 处理图片元素 - 复制所有图片文件到模板文件夹
                currentState.photoElements.forEach { (id, photoElement) ->
                    // 复制图片文件到模板文件夹
                    val templatePhotoElement =
                        copyPhotoElementFiles(photoElement, templateDir)
                    templatePhotoElements[id] = templatePhotoElement
                }

                var backgroundImage = currentState.backgroundImageUri

                currentState.backgroundImageUri?.let {
                    // The background is copied in as "background" and stored by file name. If the
                    // copy returns null, the original URI or path is kept.
                    val copiedFile =
                        FileOperationsUtils.copyFileToDir(it, templateDir, "background", context)
                    if (copiedFile != null) {
                        backgroundImage = copiedFile.name
                    }
                }

                // stateForTemplate is only serialised; the live poster state keeps its original
                // paths.
                val stateForTemplate = currentState.copy(
                    backgroundImageUri = backgroundImage,
                    trackElements = templateTrackElements,
                    photoElements = templatePhotoElements
                )

                // 保存配置文件
                saveTemplateConfig(stateForTemplate, templateDir)

                // 生成预览图
                generateThumbnailForTemplate(templateDir)

                // 加载模板列表
                loadTemplateList()

                // 在主线程更新UI
                withContext(Dispatchers.Main) {
                    // 通过更新 _templateUpdateEvent 通知模板已更新
                    _templateUpdateEvent.value = trackId // 使用轨迹ID标识是哪个模板更新了
                    _exportState.value = ExportState.SUCCESS
                    _exportMessage.value = "模板已保存"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    _exportState.value = ExportState.ERROR
                    _errorMessage.value = "保存模板失败: ${e.message}"
                    _exportMessage.value = "保存失败"
                }
            }
        }
    }

    // 重置模板更新事件
    fun resetTemplateUpdateEvent() {
        // Needed before the same template id can be signalled again, because a StateFlow does not
        // emit a value equal to its current one.
        _templateUpdateEvent.value = null
    }

    /**
     * 复制图片文件到模板目录
     */
    private fun copyPhotoElementFiles(
        photoElement: PhotoElement,
        templateDir: File
    ): PhotoElement {
        // Placeholder photos are not copied. Other photos are copied as photo_<element id>, and
        // the element then holds only the copied file's name. A null result or an exception keeps
        // the original path, which saveTemplateConfig shortens further.
        return photoElement.copy(
            photoFilePath = if (!photoElement.photoFilePath.contains("transparent.png")) {
                try {
                    val copiedFile = FileOperationsUtils.copyFileToDir(
                        photoElement.photoFilePath,
                        templateDir,
                        "photo_${photoElement.id}",
                        context
                    )
                    copiedFile?.name ?: photoElement.photoFilePath
                } catch (e: Exception) {
                    e.printStackTrace()
                    photoElement.photoFilePath // 保持原始路径
                }
            } else {
                photoElement.photoFilePath // 保持原始路径
            }
        )
    }

    /**
     * 保存配置文件到模板目录
     */
    private fun saveTemplateConfig(
        state: PosterState,
        templateDir: File
    ) {
        // Failures are printed and rethrown, so the caller reports the error instead of
        // success.
        try {
            // 创建可序列化的配置数据 - 同样只保存基本的位置和样式信息
            val savedData = PosterSavedData(
                posterScaleRatio = state.posterScaleRatio,
                backgroundColor = state.backgroundColor.value.toString(),
                backgroundImageUri = state.backgroundImageUri?.toString(),
                backgroundImageAlpha = state.backgroundImageAlpha,
                backgroundImageMediaStoreId = state.backgroundImageMediaStoreId,
                trackElements = state.trackElements.mapValues { trackElement ->
                    SerializableTrackElement(
                        id = trackElement.value.id,
                        trackFilePath = trackElement.value.trackFilePath,
                        svgFilePath = trackElement.value.svgFilePath,
                        colorValue = trackElement.value.color.value.toString(),
                        alpha = trackElement.value.alpha,
                        width = trackElement.value.width.value,
                        height = trackElement.value.height.value,
                        offsetX = trackElement.value.offset.x,
                        offsetY = trackElement.value.offset.y,
                        scale = trackElement.value.scale,
                        rotation = trackElement.value.rotation
                    )
                },
                textElements = state.textElements.mapValues { textElement ->
                    SerializableTextElement(
                        id = textElement.value.id,
                        text = textElement.value.text,
                        propertyName = textElement.value.propertyName,
                        offsetX = textElement.value.offset.x,
                        offsetY = textElement.value.offset.y,
                        fontWeight = textElement.value.fontWeight.weight,
                        fontStyle = textElement.value.fontStyle.value,
                        scale = textElement.value.scale,
                        rotation = textElement.value.rotation,
                        colorValue = textElement.value.color.value.toString(),
                        alpha = textElement.value.alpha,
                        textBgColorValue = textElement.value.textBgColor.value.toString(),
                        textBgAlpha = textElement.value.textBgAlpha,
                        textBgPadding = textElement.value.textBgPadding,
                        strokeColorValue = textElement.value.strokeColor.value.toString(),
                        strokeThickness = textElement.value.strokeThickness,
                        strokeAlpha = textElement.value.strokeAlpha,
                        layoutDirection = textElement.value.layoutDirection,
                        keyValueTextAlign = textElement.value.keyValueTextAlign
                    )
                },
                photoElements = state.photoElements.mapValues { photoElement ->
                    // 保存图片路径，模板目录内的文件只保存相对路径
                    val photoPath = if (photoElement.value.photoFilePath.contains(templateDir.absolutePath)) {
                        // 已复制到模板目录的文件，只保存相对路径
                        File(photoElement.value.photoFilePath).relativeTo(templateDir).path
                    } else {
                        // 对于外部绝对路径文件只保存文件名，其他（如内容URI）保持原值
                        if (photoElement.value.photoFilePath.startsWith("/")) {
                            // A path inside the template directory becomes relative to it, and any
                            // other absolute path keeps only its file name. Strings that do not
                            // start with "/" are stored verbatim, including the bare names from
                            // copyPhotoElementFiles, content URIs and the asset placeholder.
                            // mergeTemplateWithCurrentState later resolves these against the
                            // template directory.
                            File(photoElement.value.photoFilePath).name
                        } else {
                            photoElement.value.photoFilePath
                        }
                    }

                    SerializablePhotoElement(
                        id = photoElement.value.id,
                        photoFilePath = photoPath,
                        mediaStoreId = photoElement.value.mediaStoreId,
                        alpha = photoElement.value.alpha,
                        width = photoElement.value.width.value,
                        height = photoElement.value.height.value,
                        offsetX = photoElement.value.offset.x,
                        offsetY = photoElement.value.offset.y,
                        scale = photoElement.value.scale,
                        rotation = photoElement.value.rotation,
                        strokeColorValue = photoElement.value.strokeColor.value.toString(),
                        strokeThickness = photoElement.value.strokeThickness,
                        strokeAlpha = photoElement.value.strokeAlpha,
                    )
                }
            )

            // 序列化为JSON
            val jsonString = gson.toJson(savedData)

            // 保存到文件
            val configFile = File(templateDir, "config.json")
            // writeText replaces any existing config.json in full.
            configFile.writeText(jsonString)
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * 为模板生成预览图
     */
    private suspend fun generateThumbnailForTemplate(templateDir: File) {
        // Renders the live state, with its original paths, at 200 px wide. The height follows the
        // ratio, for example 200 / 0.75 truncates to 266. loadTemplateList runs again after a
        // written thumbnail or a failure, so observers refresh.
        try {
            // 当前状态
            val state = _posterState.value

            // 创建模板海报位图
            val templateBitmap = createPosterBitmap(200, state)

            // 保存预览图
            val previewFile = File(templateDir, "thumb.png")
            val outputStream = previewFile.outputStream()
            if (templateBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                outputStream.flush()
                outputStream.close()

                // 更新状态，使UI知道可以加载模板预览图了
                loadTemplateList()
            }
            templateBitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
            // 即使失败也更新状态，让UI知道后台处理已完成
            loadTemplateList()
        }
    }

    /**
     * 删除模板
     */
    fun deleteTemplate(templateId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 删除模板目录
                val templateDir = File(_templateOutputDir, templateId)
                if (templateDir.exists() && templateDir.isDirectory) {
                    // deleteRecursively reports partial failure by returning false rather than
                    // throwing, and the list reload and success callback follow either way. If the
                    // directory does not exist, neither success nor error is posted.
                    templateDir.deleteRecursively()

                    // 重新加载模板列表
                    loadTemplateList()

                    // 给出删除成功的反馈
                    withContext(Dispatchers.Main) {
                        postTemplateDeleted()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    postDeleteTemplateError(e)
                }
            }
        }
    }

    /**
     * 获取模板预览图路径
     */
    fun getTemplateThumbnailPath(templateId: String): String? {
        // Returns null until thumb.png exists, for example while generateThumbnailForTemplate is
        // still running.
        val thumbnailFile = File(File(_templateOutputDir, templateId), "thumb.png")
        return if (thumbnailFile.exists()) {
            // 添加时间戳避免Coil缓存
            val timestamp = thumbnailFile.lastModified()
            "${thumbnailFile.absolutePath}?t=$timestamp"
        } else {
            null
        }
    }


    /**
     * 保存海报
     */
    fun savePoster() {
        // Each call queues one write on saveDispatcher, so during a burst of edits every queued
        // write still runs. Photo paths are stored unchanged, as absolute paths or content URIs,
        // unlike the template config. On load, tryLoadSavedPoster swaps unreachable paths for the
        // placeholder. Failures go to postSaveError on Main.
        viewModelScope.launch(saveDispatcher) {
            try {
                // Serialises a snapshot taken at the start. Saves each write the whole file, one
                // after another, so the last save asked for decides the content. Preview size,
                // selection and the shared styles are not stored.
                val currentState = _posterState.value

                // 创建可序列化的配置数据
                val savedData = PosterSavedData(
                    posterScaleRatio = currentState.posterScaleRatio,
                    backgroundColor = currentState.backgroundColor.value.toString(),
                    backgroundImageUri = currentState.backgroundImageUri?.toString(),
                    backgroundImageAlpha = currentState.backgroundImageAlpha,
                    backgroundImageMediaStoreId = currentState.backgroundImageMediaStoreId,
                    trackElements = currentState.trackElements.mapValues { trackElement ->
                        SerializableTrackElement(
                            id = trackElement.value.id,
                            trackFilePath = trackElement.value.trackFilePath,
                            svgFilePath = trackElement.value.svgFilePath,
                            colorValue = trackElement.value.color.value.toString(),
                            alpha = trackElement.value.alpha,
                            width = trackElement.value.width.value,
                            height = trackElement.value.height.value,
                            offsetX = trackElement.value.offset.x,
                            offsetY = trackElement.value.offset.y,
                            scale = trackElement.value.scale,
                            rotation = trackElement.value.rotation
                        )
                    },
                    textElements = currentState.textElements.mapValues { textElement ->
                        SerializableTextElement(
                            id = textElement.value.id,
                            text = textElement.value.text,
                            propertyName = textElement.value.propertyName,
                            offsetX = textElement.value.offset.x,
                            offsetY = textElement.value.offset.y,
                            fontWeight = textElement.value.fontWeight.weight,
                            fontStyle = textElement.value.fontStyle.value,
                            scale = textElement.value.scale,
                            rotation = textElement.value.rotation,
                            colorValue = textElement.value.color.value.toString(),
                            alpha = textElement.value.alpha,
                            textBgColorValue = textElement.value.textBgColor.value.toString(),
                            textBgAlpha = textElement.value.textBgAlpha,
                            textBgPadding = textElement.value.textBgPadding,
                            strokeColorValue = textElement.value.strokeColor.value.toString(),
                            strokeThickness = textElement.value.strokeThickness,
                            strokeAlpha = textElement.value.strokeAlpha,
                            layoutDirection = textElement.value.layoutDirection,
                            keyValueTextAlign = textElement.value.keyValueTextAlign
                        )
                    },
                    photoElements = currentState.photoElements.mapValues { photoElement ->
                        SerializablePhotoElement(
                            id = photoElement.value.id,
                            photoFilePath = photoElement.value.photoFilePath,
                            mediaStoreId = photoElement.value.mediaStoreId,
                            alpha = photoElement.value.alpha,
                            width = photoElement.value.width.value,
                            height = photoElement.value.height.value,
                            offsetX = photoElement.value.offset.x,
                            offsetY = photoElement.value.offset.y,
                            scale = photoElement.value.scale,
                            rotation = photoElement.value.rotation,
                            strokeColorValue = photoElement.value.strokeColor.value.toString(),
                            strokeThickness = photoElement.value.strokeThickness,
                            strokeAlpha = photoElement.value.strokeAlpha,
                        )
                    }
                )

                // 序列化为JSON
                val jsonString = gson.toJson(savedData)

                // 保存到文件
                val configFile = File(_currentPosterDir, "poster.json")
                // The write goes to the per-track directory set by initPoster. Before that,
                // reading _currentPosterDir throws inside the try and the error goes to
                // postSaveError.
                configFile.writeText(jsonString)
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    postSaveError(e)
                }
            }
        }
    }

    /**
     * 获取属性显示名称
     */
    private fun getPropertyDisplayName(propertyId: String): String {
        // Gives display captions for the eight preset ids, the same ids
        // createTextElementsForProperties has preset positions for. Any other id is returned
        // unchanged as its own caption.
        return when (propertyId) {
            "distance" -> "行程距离"
            "duration" -> "全程时间"
            "averageSpeed" -> "平均速度"
            "maxSpeed" -> "最快速度"
            "maxAltitude" -> "最高海拔"
            "maxUpSlope" -> "最大上坡"
            "maxDownSlope" -> "最大下坡"
            "cumulativeClimb" -> "累计爬升"
            else -> propertyId
        }
    }

    fun insertIllustrationElement(illustrationUrl: String) {
    }

}
