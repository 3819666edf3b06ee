/*
 * Holds state for the wxf screen: a message string and a drawable resource id, each in a
 * MutableStateFlow, plus an id read once from saved state at construction.
 */
package cn.galvadex.aviewer.modules.template

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class WxfViewModel @Inject constructor(
    userRepository: UserRepository, savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context
) : BaseViewModel(userRepository, savedStateHandle, context) {
    private val _vmMessage = MutableStateFlow("")
    /**
     * Exposes the same mutable flow, so callers can also write to it.
     */
    val vmMessage: MutableStateFlow<String> = _vmMessage

    /**
     * Starts at the launcher background drawable.
     */
    private val _rid = MutableStateFlow<Int>(R.drawable.ic_launcher_background)
    val rid: MutableStateFlow<Int> = _rid


    /**
     * Falls back to an empty string when no "id" entry is saved.
     */
    private val id: String = savedStateHandle["id"] ?: ""
    fun getId(): String {
        return id
    }

    fun addSample(){
        viewModelScope.launch {
        }
    }}
