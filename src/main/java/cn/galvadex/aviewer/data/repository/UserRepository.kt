/*
 * Keeps the app's one current user in a StateFlow and mirrors it as a JSON string in a preferences
 * DataStore, so the identity survives restarts and works offline. On construction an IO coroutine
 * loads the stored user, then compares the last-sync timestamp against a one-day interval.
 * getOrCreateAnonymousUser resolves a user from memory, then storage, then a newly generated
 * anonymous identity. saveUser is the shared write path that updates memory before persisting, and
 * clearUser removes both stored keys. All access goes through the Context.userDataStore extension,
 * so everything uses the one DataStore named user.
 */
package cn.galvadex.aviewer.data.repository

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.entities.UserEntity
import cn.galvadex.aviewer.utils.network.WebUtil
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDateTime
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * 用户信息的 DataStore（每个进程只能有一个实例，所以挂在 Context 上）
 */
val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "user")

@Singleton
class UserRepository @Inject constructor(
    @ApplicationContext private val context: Context
    , private val webUtil: WebUtil
) {
    private val _currentUser = MutableStateFlow(UserEntity())
    val currentUser: StateFlow<UserEntity> = _currentUser.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    init {
        // 启动时读取本地用户
        CoroutineScope(Dispatchers.IO).launch {
            val localUser = loadUserFromDataStore()
            // The in-memory check guards against a race: if a caller already set a valid user
            // through saveUser before this load finished, the stored copy does not overwrite it.
            if (!_currentUser.value.isValid() && localUser.isValid()) {
                _currentUser.value = localUser
            }

            // 启动即检查是否需要同步
            checkAndSyncIfNeeded()
        }
    }

    /**
     * 获取或创建匿名用户：
     * 内存 + 本地双重查找
     */
    suspend fun getOrCreateAnonymousUser(): UserEntity {
        // 第1层：内存中已有有效用户 → 直接返回
        val current = _currentUser.value
        if (current.isValid()) return current

        // 第2层：本地记录(DataStore) → 断网也能进
        val localUser = loadUserFromDataStore()
        if (localUser.isValid()) {
            _currentUser.value = localUser
            return localUser
        }
        // 第3层：真的都没有 → 生成「临时匿名身份」
        val newUserId = UUID.randomUUID().toString()
        // The range is inclusive, so the suffix is any four-digit number from 1000 to 9999.
        val randomNickname = "游客${(1000..9999).random()}"

        // 先给个随机昵称
        val anonymousUser = UserEntity(newUserId, randomNickname)
        // 立即保存，断网也能用
        saveUser(anonymousUser)

        return anonymousUser
    }

    /**
     * 从服务器同步最新资料
     */
    suspend fun syncFromServer(userId: String? = null): Result<UserEntity> {
        // An explicit userId lets the call proceed even when no user is in memory; with neither,
        // it fails at once without touching isSyncing.
        if (userId == null && _currentUser.value.userId.isNullOrEmpty()) {
            return Result.failure(IllegalStateException("No user to sync"))
        }

        return try {
            _isSyncing.value = true

            Result.failure(Exception("todo"))
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "Sync failed: ${e.message}")
            Result.failure(e)
        } finally {
            // Reset in finally so isSyncing goes back to false on every exit path, whether the
            // block returns or throws.
            _isSyncing.value = false
        }
    }

    suspend fun upgradeToRegisteredUser(
        serverUserId: String?,
        nickname: String?,
        token: String?,
        avatarUrl: String? = "",
        email: String? = "",
        phone: String? = "",
        level: Int = 1,
    ): UserEntity {
        // Null arguments collapse to empty strings. The arguments are positional, so their order
        // must match UserEntity's constructor: creation time as a LocalDateTime string, then epoch
        // milliseconds.
        val user = UserEntity(
            serverUserId ?: "",
            nickname ?: "",
            avatarUrl ?: "",
            email ?: "",
            phone ?: "",
            LocalDateTime.now().toString(),
            System.currentTimeMillis(),
            level,
            token ?: ""
        )
        saveUser(user)
        return user
    }

    // Memory is updated first so collectors of currentUser see the change before the disk write
    // completes; if the write throws, memory and storage disagree.
    suspend fun saveUser(user: UserEntity) {
        // 更新 StateFlow
        _currentUser.value = user

        // 持久化到 DataStore
        context.userDataStore.edit { preferences ->
            preferences[USER_KEY] = Json.encodeToString(user)
        }
    }

    suspend fun updateToken(newToken: String) {
        val old = _currentUser.value
        // copy keeps every other field; with no user loaded, this persists a default UserEntity
        // that carries only the token.
        val updated = old.copy(token = newToken)
        saveUser(updated)
    }

    /**
     * 清除用户（退出登录）
     */
    suspend fun clearUser() {
        // Removing LAST_SYNC_KEY as well makes the next interval check treat the user as never
        // synced.
        _currentUser.value = UserEntity()
        context.userDataStore.edit { preferences ->
            preferences.remove(USER_KEY)
            preferences.remove(LAST_SYNC_KEY)
        }
    }

    private suspend fun checkAndSyncIfNeeded() {
        // A missing timestamp reads as 0, so on a first run now minus 0 always exceeds the one-day
        // interval.
        val lastSyncTime = getLastSyncTime()
        val now = System.currentTimeMillis()

        // 超过间隔时间 或 从未同步过 → 执行同步
        if (now - lastSyncTime > SYNC_INTERVAL_MS) {
            // 异步执行，不阻塞启动
            CoroutineScope(Dispatchers.IO).launch {
                // Launched in its own scope so the init coroutine does not wait on the network;
                // this scope is not tied to any lifecycle.
                syncFromServer()
            }
        }
    }

    /**
     * 取上次最后同步时间戳
     */
    private suspend fun getLastSyncTime(): Long {
        // first() takes the current snapshot and stops collecting, so the call returns one value
        // instead of observing changes.
        return context.userDataStore.data
            .map { it[LAST_SYNC_KEY] ?: 0L }
            .first()
    }

    /**
     * 标记本次同步完成
     */
    private suspend fun updateLastSyncTime() {
        context.userDataStore.edit { preferences ->
            preferences[LAST_SYNC_KEY] = System.currentTimeMillis()
        }
    }

    // 辅助方法：从 DataStore 读用户，没有则返回空用户
    private suspend fun loadUserFromDataStore(): UserEntity {
        // An absent key maps to null and falls back to an empty UserEntity; a stored string that
        // fails to decode throws out of this call.
        return context.userDataStore.data
            .map { pref ->
                pref[USER_KEY]?.let { Json.decodeFromString<UserEntity>(it) }
            }
            .first() ?: UserEntity()// 取 DataStore 第一次读出的数据
    }

    /* ────────────────────── 伴生对象 Keys ────────────────────── */
    companion object {
        /**
         * Holds the whole user as one kotlinx Json string rather than one key per field.
         */
        private val USER_KEY = stringPreferencesKey("current_user")
        // 记录最后一次从服务器同步数据的时间戳
        private val LAST_SYNC_KEY = longPreferencesKey("last_server_sync")
        // 同步间隔，1天
        private val SYNC_INTERVAL_MS = TimeUnit.DAYS.toMillis(1L)
    }
}
