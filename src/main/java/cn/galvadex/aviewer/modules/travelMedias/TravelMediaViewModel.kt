/*
 * Keeps the travel media of one track for the screen and adds new media picked from the device.
 * loadEntities resolves the track, reads media for each id listed in its file name into
 * travelMedia, and remembers the track id. Insert and update calls write through the repository
 * and then reload that track. Delete works on the loaded list and removes the media's local copy.
 * processAndSaveMedia turns picked uris into entities placed on the track by timestamp, copying
 * files into app storage when the setting collected at start-up allows.
 */
package cn.galvadex.aviewer.modules.travelMedias

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.data.entities.TrackPointEntity
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.modules.settings.AppSettingsManager
import cn.galvadex.aviewer.modules.tracks.TrackRepository
import cn.galvadex.aviewer.utils.MediaUtil
import cn.galvadex.aviewer.utils.file.FileInfoManager
import cn.galvadex.aviewer.utils.file.FileOperationsUtils
import cn.galvadex.aviewer.utils.location.LocationUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class TravelMediaViewModel @Inject constructor(
    private val mediaUtil: MediaUtil,
    private val trackRepository: TrackRepository,
    private val travelMediaRepository: TravelMediaRepository,
    private val appSettingsManager: AppSettingsManager,
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context
) : BaseViewModel(userRepository, savedStateHandle, context) {

    /**
     * Replaced as a whole on each load and narrowed by id on delete; all lookups in deleteEntity
     * and processAndSaveMedia read it.
     */
    private val _travelMedia = MutableStateFlow<List<TravelMediaEntity>>(emptyList())
    val travelMedia = _travelMedia.asStateFlow()

    /**
     * Stays false until appSettings first emits, so media processed before then is not copied into
     * app storage.
     */
    private val _isSaveMediaToLocal = MutableStateFlow(false)
    val isSaveMediaToLocal = _isSaveMediaToLocal.asStateFlow()

    /**
     * Stays null until loadEntities runs, and until then inserts and updates write without
     * reloading the list.
     */
    private var currentTrackId: String? = null

    /**
     * The collection runs for the life of viewModelScope, so later settings changes reach
     * processAndSaveMedia while it runs.
     */
    init {
        viewModelScope.launch {
            appSettingsManager.appSettings.collect {
                _isSaveMediaToLocal.value = it.isSaveMediaToLocal
            }
        }
    }

    internal fun loadEntities(trackId: String) {
        currentTrackId = trackId
        viewModelScope.launch {
            setIsLoading(true)
            // trackId must be the UUID string of a stored track; the non-null assertion requires
            // the lookup to find it.
            val track = trackRepository.getTrackById(UUID.fromString(trackId))!!
            // fileName holds comma-separated parts, each a UUID followed by ".itp"; for example
            // "a.itp,b.itp" loads the media for ids a and b. Parts with no media are dropped, and
            // the rest are joined in the order the parts appear. Blank parts, such as the one from
            // an empty file name, are skipped.
            val list = track.fileName.split(",").filter { it.isNotBlank() }.mapNotNull { part ->
                val id = UUID.fromString(part.removeSuffix(".itp"))
                travelMediaRepository.getEntities(id).takeIf { it.isNotEmpty() }
            }.flatten()
            // The loaded list replaces the previous one rather than merging with it.
            _travelMedia.value = list
            setIsLoading(false)
        }
    }

    /**
     * The reload is launched as its own coroutine, so travelMedia changes some time after insert
     * returns.
     */
    fun insertEntity(entity: TravelMediaEntity) {
        viewModelScope.launch {
            travelMediaRepository.insert(entity)
            currentTrackId?.let { loadEntities(it) }
        }
    }

    fun insertAll(entities: List<TravelMediaEntity>) {
        viewModelScope.launch {
            travelMediaRepository.insertAll(entities)
            currentTrackId?.let { loadEntities(it) }
        }
    }

    fun updateEntity(entity: TravelMediaEntity) {
        viewModelScope.launch {
            travelMediaRepository.update(entity)
            currentTrackId?.let { loadEntities(it) }
        }
    }

    /**
     * Only media already in the loaded list can be deleted; an unknown id leaves storage and the
     * list untouched.
     */
    fun deleteEntity(id: Long) {
        viewModelScope.launch {
            val toDelete = _travelMedia.value.find { it.id == id } ?: return@launch
            // The local copy is removed before the row, and media with no localUri or another
            // scheme only lose their row.
            toDelete.localUri?.let { uri ->
                if (uri.scheme == ContentResolver.SCHEME_FILE) {
                    uri.path?.let { path ->
                        File(path).delete()
                    }
                } else if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                    // The local copy is kept behind the app's FileProvider, whose delete removes the file
                    contentResolver.delete(uri, null, null)
                }
            }
            // The list is filtered in place instead of reloaded, so the delete shows without
            // another read of the track.
            travelMediaRepository.deleteEntity(toDelete)
            _travelMedia.value = _travelMedia.value.filter { it.id != id }
        }
    }

    /**
     * Reads a shared cache only and never decodes; a null result means loadVideoThumbnail must be
     * called.
     */
    fun getCachedVideoThumbnail(uriString: String): ImageBitmap? {
        return MediaUtil.getCached(uriString)
    }

    suspend fun loadVideoThumbnail(uri: Uri): ImageBitmap? {
        return mediaUtil.getVideoThumbnail(uri)
    }

    /**
     * Each media becomes a map for the web map, with its id also sent as its timestamp and every
     * pin starting hidden.
     */
    fun toWebViewMap(media: List<TravelMediaEntity>): List<Map<String, Any?>> {
        return media.map { mp ->
            mapOf(
                "id" to mp.id,
                "timestamp" to mp.id,
                "lat" to mp.lat,
                "lng" to mp.lng,
                "content" to mp.content,
                "pinType" to mp.pinType,
                "shown" to false
            )
        }
    }

    /**
     * onComplete gets only the entities newly built in this call; with no uris it runs at once on
     * the caller's thread.
     */
    suspend fun processAndSaveMedia(
        uris: List<Uri>,
        trackId: String,
        trackPoints: List<List<TrackPointEntity>>,
        onComplete: (List<TravelMediaEntity>) -> Unit
    ) {
        if (uris.isEmpty()) {
            onComplete(emptyList())
            return
        }

        withContext(Dispatchers.IO) {
            // This set starts from media loaded before this call, and each saved timestamp is
            // added to it, so later uris in the same batch are checked too.
            val existing = travelMedia.value.map { it.id }.toMutableSet()
            val toSave = mutableListOf<TravelMediaEntity>()

            // Each uri is handled on its own; an exception in any step skips that uri and the loop
            // goes on with the next.
            for (uri in uris) {
                try {
                    // Read from the file itself: the picker caches its own entry for this uri,
                    // timed by the file's modification date rather than EXIF or the video's metadata.
                    val info = FileInfoManager.getFileInfo(context, uri, forceRefresh = true)
                    // The setting is read once per uri, at the moment that uri is handled.
                    val localPath = if (isSaveMediaToLocal.value) {
                        FileOperationsUtils.copyFileToAppStorage(
                            context,
                            uri,
                            info,
                            trackId
                        )
                    } else {
                        null
                    }
                    // Media ids are their timestamps, so known timestamps are skipped
                    if (!existing.contains(info.timestamp)) {
                        // The position comes from the track points nearest in time to the file's
                        // timestamp, as LocationUtils computes it.
                        val latLon = LocationUtils.getLatLon(trackPoints, info.timestamp)
                        toSave.add(
                            TravelMediaEntity(
                                id = info.timestamp,
                                trackId = UUID.fromString(trackId),
                                lat = latLon.first.toDouble(),
                                lng = latLon.second.toDouble(),
                                publicFilePath = FileInfoManager.getRealPathFromUri(
                                    context,
                                    uri
                                ).toString(),
                                localUri = localPath,
                                pinType = if (info.isVideo) 19 else 18
                            )
                        )
                        // Recording the timestamp here keeps a second uri with the same timestamp
                        // in this batch from being saved twice.
                        existing.add(info.timestamp)
                    }
                } catch (_: Exception) {
                }
            }

            if (toSave.isNotEmpty()) {
                // insertAll only launches the write and the reload in viewModelScope and returns
                // at once; the 100 ms delay pauses before the callback runs.
                insertAll(toSave)
                delay(100)
            }

            withContext(Dispatchers.Main) {
                // The callback runs on the main thread, so it may update the UI directly with the
                // saved list.
                onComplete(toSave)
            }
        }
    }
}
