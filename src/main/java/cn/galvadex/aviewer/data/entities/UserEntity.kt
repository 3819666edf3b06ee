/*
 * Holds a serializable user profile, with every field defaulted so that missing data still yields
 * an instance; level and token drive the checks below.
 */
package cn.galvadex.aviewer.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class UserEntity(
    val userId: String = "",
    val nickname: String = "",
    val avatarUrl: String = "",
    val email: String = "",
    val phone: String = "",
    val registerTime: String = "",
    val lastSyncTime: Long = 0L,
    val level: Int = 0, // 用户级别 2及以上=付费订阅、1=免费订阅、0=未注册
    val token: String = "",
) {
    fun isAnonymous() = token.isBlank()

    fun isUnregistered() = level == 0

    /**
     * Also true at level 0, so unregistered users count as free.
     */
    fun isFreeSubscription() = level < 2

    fun isPaidSubscription() = level >= 2

    fun isValid() = userId.isNotEmpty()
}
