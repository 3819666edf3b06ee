/*
 * A view model for one track's travel log, exposed to the UI as a read-only state flow. loadData
 * publishes the saved log or, if none exists, builds a summary from the track's own record. insert
 * and update write to the repository and then publish the entity. Each call runs in its own
 * viewModelScope coroutine, sets the loading flag while it works and puts any failure in the
 * shared error message.
 */
package cn.galvadex.aviewer.modules.travelLog

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.data.entities.TravelLogEntity
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.modules.tracks.TrackRepository
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.MotionType
import cn.galvadex.aviewer.utils.convertDistance
import cn.galvadex.aviewer.utils.getName
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TravelLogViewModel @Inject constructor(
    private val travelLogRepository: TravelLogRepository,
    private val trackRepository: TrackRepository,
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context
) : BaseViewModel(userRepository, savedStateHandle, context) {
    /**
     * Stays null until a load or save succeeds; a failed call leaves the previous value in place.
     */
    private val _travelLogEntity = MutableStateFlow<TravelLogEntity?>(null)
    val travelLogEntity: StateFlow<TravelLogEntity?> = _travelLogEntity.asStateFlow()

    /**
     * The returned log and the track are both looked up by the same trackId.
     */
    fun loadData(trackId: UUID) {
        viewModelScope.launch {
            setIsLoading(true)
            try {
                _travelLogEntity.value = travelLogRepository.getData(trackId)
                // No saved log yet: build a summary from the track itself
                if (_travelLogEntity.value == null) {
                    // If no track has this id, the !! throws a NullPointerException, which the
                    // catch below turns into an error message.
                    val trackEntity = trackRepository.getTrackById(trackId)!!
                    val duration = DateTimeFormatDetector.formatDurationBetween(
                        trackEntity.startTime,
                        trackEntity.endTime
                    )
                    // fromId may return null, and then the safe call skips getName.
                    val motionType = MotionType.fromId(trackEntity.motionType)
                    val movementDescription = motionType?.getName(context)
                    val distance = convertDistance(trackEntity.distance)
                    // Joins the duration, the motion description and the converted distance into
                    // one sentence.
                    val content = "历时 $duration，$movementDescription $distance。"
                    // This entity is only kept in memory, because nothing is written to the
                    // repository here.
                    _travelLogEntity.value = TravelLogEntity(trackId, logContent = content)
                }
            } catch (e: Exception) {
                _errorMessage.value = "读取行程日志失败: ${e.message}"
            } finally {
                // Runs on success and on failure, so the loading flag is cleared either way.
                if (isLoading.value) setIsLoading(false)
            }
        }
    }

    fun insert(entity: TravelLogEntity) {
        viewModelScope.launch {
            setIsLoading(true)
            try {
                travelLogRepository.insert(entity)
                // The saved copy is published like update does, so a later save of it goes through
                // update instead of inserting the same key again.
                _travelLogEntity.value = entity
            } catch (e: Exception) {
                _errorMessage.value = "插入行程日志失败: ${e.message}"
            } finally {
                if (isLoading.value) setIsLoading(false)
            }
        }
    }

    /**
     * The entity is published only after the repository write returns, so a failed write leaves
     * the old value shown.
     */
    fun update(entity: TravelLogEntity) {
        viewModelScope.launch {
            setIsLoading(true)
            try {
                travelLogRepository.update(entity)
                _travelLogEntity.value = entity
            } catch (e: Exception) {
                _errorMessage.value = "更新行程日志失败: ${e.message}"
            } finally {
                if (isLoading.value) setIsLoading(false)
            }
        }
    }
}
