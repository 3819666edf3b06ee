/*
 * Three singleton outcomes, so a when over them needs no else branch.
 */
package cn.galvadex.aviewer.utils.permission

/**
 * 位置权限请求结果
 */
sealed class PermissionResult {
    object Granted : PermissionResult()
    object PermanentlyDenied : PermissionResult()
    object Cancelled : PermissionResult()
}
