/*
 * Exposes user-account actions to the UI; every method launches a coroutine in viewModelScope, so
 * the caller never waits and the work is cancelled with the ViewModel, while the repository does
 * the actual work.
 */
package cn.galvadex.aviewer.modules.user

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

class UserViewModel @Inject constructor(
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context
) : BaseViewModel(userRepository, savedStateHandle, context) {

    fun initializeUser() {
        viewModelScope.launch {
            userRepository.getOrCreateAnonymousUser()
        }
    }

    fun refreshUserFromServer() {
        viewModelScope.launch {
            syncUserFromServer()
        }
    }

    /**
     * When the caller omits level it defaults to 1; every other argument goes to the repository
     * unchanged.
     */
    fun upgradeToRegisteredUser(serverUserId: String, nickname: String, token: String, avatarUrl: String, level: Int = 1) {
        viewModelScope.launch {
            userRepository.upgradeToRegisteredUser(serverUserId, nickname, token, avatarUrl, level = level)
        }
    }

    fun logout() {
        viewModelScope.launch {
            // Both calls run in one coroutine, so the clear finishes before the anonymous user is
            // created and cannot remove it.
            userRepository.clearUser()
            // Fall back to a fresh anonymous user after logging out
            userRepository.getOrCreateAnonymousUser()
        }
    }
}
