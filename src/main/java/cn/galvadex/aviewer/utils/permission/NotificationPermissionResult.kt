/*
 * Defines a closed set of three singleton outcomes, so `when` matches can be exhaustive.
 */
package cn.galvadex.aviewer.utils.permission

/**
 * 权限请求结果密封类
 */
sealed class NotificationPermissionResult {
    object Granted : NotificationPermissionResult()
    object Denied : NotificationPermissionResult()
    /**
     * A distinct object from Denied, so callers can branch on each separately.
     */
    object PermanentlyDenied : NotificationPermissionResult()
}
