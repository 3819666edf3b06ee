/*
 * Holds calendar screen state in a Hilt view model: a skip-empty-month flag copied from app
 * settings and a month offset the screen sets and resets. Each value sits in a private
 * MutableStateFlow and is exposed read-only through asStateFlow.
 */
package cn.galvadex.aviewer.composes.calendar

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.modules.settings.AppSettingsManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CalendarViewModel @Inject constructor(
    private val appSettingsManager: AppSettingsManager,
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context
) : BaseViewModel(userRepository, savedStateHandle, context) {
    
    /**
     * Starts false and holds the settings value only after the collector in init receives its
     * first emission.
     */
    private val _skipEmptyMonth = MutableStateFlow(false)
    val skipEmptyMonth = _skipEmptyMonth.asStateFlow()
    
    // 月份偏移量状态管理
    private val _monthOffset = MutableStateFlow(0)
    val monthOffset = _monthOffset.asStateFlow()

    init {
        // The collection lasts as long as viewModelScope, so each later settings change updates
        // the flag until the view model is cleared.
        viewModelScope.launch {
            appSettingsManager.appSettings.collect { settings ->
                _skipEmptyMonth.value = settings.skipEmptyMonth
            }
        }
    }
    
    /**
     * Stores the offset as given, with no bounds check; resetMonthOffset puts it back to the
     * initial 0.
     */
    fun setMonthOffset(offset: Int) {
        _monthOffset.value = offset
    }
    
    fun resetMonthOffset() {
        _monthOffset.value = 0
    }
}
