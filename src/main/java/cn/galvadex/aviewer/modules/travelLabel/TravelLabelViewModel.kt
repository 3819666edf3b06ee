/*
 * Keeps the travel labels of one track and publishes them through a state flow. loadEntities
 * stores the track id, reads the track, gathers labels for each id listed in its file name and
 * publishes one combined list. The insert and update methods reload only once a track id has been
 * stored, so loadEntities must run first. Deletion edits the published list in place instead of
 * reloading.
 */
package cn.galvadex.aviewer.modules.travelLabel

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.modules.tracks.TrackRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.UUID

@HiltViewModel
class TravelLabelViewModel @Inject constructor(
    private val trackRepository: TrackRepository,
    private val travelLabelRepository: TravelLabelRepository,
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context,
): BaseViewModel(userRepository, savedStateHandle, context) {
    /**
     * Stays null until loadEntities runs, so edits made earlier are written but never shown in
     * travelLabels.
     */
    private var currentTrackId: String? = null
    private val _travelLabels = MutableStateFlow<List<TravelLabelEntity>>(emptyList())
    val travelLabels: StateFlow<List<TravelLabelEntity>> = _travelLabels.asStateFlow()

    internal fun loadEntities(trackId: String) {
        currentTrackId = trackId
        viewModelScope.launch {
            setIsLoading(true)
            val track = trackRepository.getTrackById(UUID.fromString(trackId))!!
            // A track's file name lists its "<uuid>.itp" files, separated by commas
            val fileNames = track.fileName.split(",").filter { it.isNotBlank() }
            val items = mutableListOf<List<TravelLabelEntity>>()
            fileNames.forEach {
                // Each entry loses only a trailing ".itp" before UUID parsing; surrounding spaces
                // are kept, and blank entries, such as the one from an empty file name, are
                // skipped.
                val p = travelLabelRepository.getEntities(UUID.fromString(it.removeSuffix(".itp")))
                // Files with no labels add nothing; flatten keeps file order, so "a.itp,b.itp"
                // holding two and zero labels publishes two.
                if (p.isNotEmpty()) {
                    items.add(p)
                }
            }
            _travelLabels.value = items.flatten()
            setIsLoading(false)
        }
    }

    fun insertEntity(entity: TravelLabelEntity) {
        viewModelScope.launch {
            travelLabelRepository.insert(entity)
            // Runs only after the write has finished, then starts a fresh load that replaces the
            // whole published list.
            currentTrackId?.let { loadEntities(it) }
        }
    }

    fun insertAll(entities: List<TravelLabelEntity>) {
        viewModelScope.launch {
            travelLabelRepository.insertAll(entities)
            currentTrackId?.let { loadEntities(it) }
        }
    }

    fun updateEntity(entity: TravelLabelEntity) {
        viewModelScope.launch {
            travelLabelRepository.update(entity)
            currentTrackId?.let { loadEntities(it) }
        }
    }

    fun deleteEntity(id: UUID) {
        viewModelScope.launch {
            // Only labels in the currently published list can be deleted; an unknown id does
            // nothing.
            _travelLabels.value.find { it.uuid == id }?.let {
                travelLabelRepository.deleteEntity(it)
                // Drops the deleted label from the published list directly rather than reloading
                // the track.
                _travelLabels.value = _travelLabels.value.filter { p -> p.uuid != id }
            }
        }
    }
}
