/*
 * Answers permission checks from the application context and builds intents for the settings
 * screens where the user can change them. Every check goes through isGranted. The location and
 * storage checks pass a fixed list to checkPermissions, where every entry must be granted.
 * Settings intents carry FLAG_ACTIVITY_NEW_TASK because they start from the application context
 * rather than an Activity. The install-sources and vendor auto-start intents are first checked
 * with resolveActivity.
 */
package cn.galvadex.aviewer.utils.permission

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * 权限检查与系统设置页面跳转
 */
class PermissionManager @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Denied lists only the missing permissions, so a caller can request just those.
     */
    sealed class PermissionState {
        object Granted : PermissionState()
        data class Denied(val missingPermissions: List<String>) : PermissionState()
    }

    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * An empty array gives true, since all of nothing holds.
     */
    fun checkPermissions(permissions: Array<String>): Boolean =
        permissions.all { isGranted(it) }

    fun hasLocationPermission(): Boolean = checkPermissions(locationPermissions)

    fun hasBackgroundLocationPermission(): Boolean =
        isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    fun hasActivityRecognitionPermission(): Boolean =
        isGranted(Manifest.permission.ACTIVITY_RECOGNITION)

    /**
     * For example, with only coarse location granted this returns Denied([ACCESS_FINE_LOCATION]).
     */
    fun getLocationPermissionState(): PermissionState {
        val missing = locationPermissions.filterNot { isGranted(it) }
        return if (missing.isEmpty()) PermissionState.Granted else PermissionState.Denied(missing)
    }

    // 安卓13起按媒体类型申请读取权限
    fun getRequiredStoragePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both the image and the video read permissions are required, so hasStoragePermission
            // is false if either is missing.
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    fun hasStoragePermission(): Boolean = checkPermissions(getRequiredStoragePermissions())

    fun hasInstallPermission(): Boolean = context.packageManager.canRequestPackageInstalls()

    // 未知来源应用安装权限设置页；系统没有该页面时返回null
    fun getInstallPermissionSettingsIntent(): Intent? {
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}")
        )
        return intent.takeIf { it.resolveActivity(context.packageManager) != null }
    }

    fun openAppSettings() {
        // appDetailsIntent already carries FLAG_ACTIVITY_NEW_TASK, which startActivity needs when
        // called from a non-Activity context.
        context.startActivity(appDetailsIntent())
    }

    fun openSysSettings() {
        context.startActivity(
            Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    // 各厂商的自启动管理页面，找不到时打开应用详情页
    fun getAutoStartIntent(): Intent {
        val manufacturer = Build.MANUFACTURER.lowercase()
        // Matching is by substring on the lowercased manufacturer name and is checked top to
        // bottom. The first branch that matches decides, and a manufacturer that matches none
        // leaves component null.
        val component = when {
            manufacturer.contains("huawei") || manufacturer.contains("honor") -> ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            )
            manufacturer.contains("xiaomi") || manufacturer.contains("redmi") -> ComponentName(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
            )
            manufacturer.contains("oppo") -> ComponentName(
                "com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity"
            )
            manufacturer.contains("vivo") -> ComponentName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
            )
            manufacturer.contains("samsung") -> ComponentName(
                "com.samsung.android.lool",
                "com.samsung.android.sm.ui.battery.BatteryActivity"
            )
            else -> null
        }
        val intent = component?.let {
            Intent().setComponent(it).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The vendor screen is used only if some activity resolves it. Otherwise, including when
        // no branch matched, the app details screen is returned, so the result is never null.
        return if (intent != null && intent.resolveActivity(context.packageManager) != null) {
            intent
        } else {
            appDetailsIntent()
        }
    }

    private fun appDetailsIntent(): Intent =
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${context.packageName}")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
