/*
 * Base for screen view models: it exposes the repository's current-user flow, a loading flag and
 * an error-message flow, and it reads the application's ContentResolver on demand. Looking up and
 * syncing the user are delegated to UserRepository as suspend calls, so callers must start them
 * from a coroutine. Subclasses share these members rather than keeping their own copies.
 */
package cn.galvadex.aviewer.modules.base

import android.content.ContentResolver
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import cn.galvadex.aviewer.data.entities.UserEntity
import cn.galvadex.aviewer.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 所有 ViewModel 的基类：当前用户、加载状态、错误信息和应用上下文
 */
@HiltViewModel
open class BaseViewModel @Inject constructor(
    val userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext val context: Context
) : ViewModel() {
    // 错误信息，null 表示没有错误
    val _errorMessage = MutableStateFlow<String?>(null)

    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    /**
     * Read-only view of the loading flag; setIsLoading is the only writer in this class.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // 当前用户
    val currentUser: StateFlow<UserEntity> = userRepository.currentUser

    /**
     * Read from the application context on each access rather than stored in a field.
     */
    val contentResolver: ContentResolver
        get() = context.contentResolver

    fun setIsLoading(loading: Boolean) {
        _isLoading.value = loading
    }

    /**
     * 获取当前用户：内存 + 本地查找，都没有则创建匿名用户
     */
    suspend fun getCurrentUser(): UserEntity = userRepository.getOrCreateAnonymousUser()

    /**
     * 从服务器同步当前用户资料
     */
    suspend fun syncUserFromServer(): Result<UserEntity> = userRepository.syncFromServer()
}
