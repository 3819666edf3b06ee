/*
 * Holds the tracks offered for picking and the IDs the user has chosen. Construction runs
 * loadTracks, which on the first load reads one snapshot of TrackRepository.getAllTracks("") with
 * first(). When isInitialLoad is already false, it instead keeps collecting the flow. Each new
 * track list clears the selection. updateTrackSelectedState toggles single IDs, and the screen
 * reads the result through the read-only selectedTrackIdsFlow.
 */
package cn.galvadex.aviewer.composes.trackPicker

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.modules.tracks.TrackRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class PickTracksViewModel @Inject constructor(
    private val trackRepository: TrackRepository,
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context
) : BaseViewModel(userRepository, savedStateHandle, context) {

    /**
     * 当前的加载所有轨迹的任务
     */
    private var tracksJob: Job? = null

    // 所有可选轨迹
    internal val _allTracks = MutableStateFlow<List<TrackEntity>>(
        listOf()
    )

    // 当前选中的轨迹ID
    private val _selectedTrackIdsFlow = MutableStateFlow<List<UUID>>(listOf())
    val selectedTrackIdsFlow: StateFlow<List<UUID>> = _selectedTrackIdsFlow.asStateFlow()


    /**
     * True until the first snapshot has loaded; loadTracks uses it to choose between a one-time
     * read and continuous collection.
     */
    private var isInitialLoad = true

    init {
        loadTracks()
    }

    private fun loadTracks() {
        // Cancels any earlier load so that two coroutines never write _allTracks at the same time.
        tracksJob?.cancel()
        tracksJob = viewModelScope.launch {
            try {
                if (!isInitialLoad) {
                    val tracksFlow = trackRepository.getAllTracks("")
                    tracksFlow.collect {
                        _allTracks.value = it
                        // Clears the selection on every emitted list, so chosen IDs never point at
                        // tracks from an older list.
                        resetSelection()
                    }
                } else {
                    val tracks = trackRepository.getAllTracks("").first()
                    _allTracks.value = tracks
                    resetSelection()
                    isInitialLoad = false
                }

            } catch (e: Exception) {
                // 处理错误
                _errorMessage.value = "加载失败: ${e.message}"
            } finally {
                // 加载完成（或异常），停止加载
                if (isLoading.value == true) {
                    // Sits in finally so loading stops after success, an error or cancellation
                    // alike.
                    setIsLoading(false)
                }
            }
        }
    }

    /**
     * 更新是否被选中
     */
    fun updateTrackSelectedState(id: UUID) {
        // Works on a copy and then assigns a new list so the StateFlow emits. For example, [a, b]
        // toggled with a gives [b], and toggled with c gives [a, b, c].
        val newSelectedList = _selectedTrackIdsFlow.value.toMutableList()
        if (newSelectedList.contains(id)) {
            newSelectedList.remove(id)
        } else {
            newSelectedList.add(id)
        }
        _selectedTrackIdsFlow.value = newSelectedList
    }

    /**
     * 重置选择
     */
    fun resetSelection() {
        _selectedTrackIdsFlow.value = listOf()
    }


}
