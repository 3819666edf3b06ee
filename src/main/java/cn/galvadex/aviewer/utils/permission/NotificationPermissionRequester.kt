/*
 * Reports whether the app may post notifications and asks the user only when needed. When it
 * enters the composition, it answers Granted at once below Android 13 or when the permission is
 * already held. Otherwise it launches the system request, and the request's callback maps the
 * answer to one of three results.
 */
package cn.galvadex.aviewer.utils.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * 通知权限请求组合函数（安卓13及以上需要运行时申请）。
 */
@Composable
fun RequestNotificationPermission(
    onResult: (NotificationPermissionResult) -> Unit
) {
    val context = LocalContext.current

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        when {
            // A denial where the context is not an Activity, or where the rationale check is
            // false, is reported as PermanentlyDenied.
            granted -> onResult(NotificationPermissionResult.Granted)
            // 系统仍会再次询问时为普通拒绝，否则为永久拒绝
            context is Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        context, Manifest.permission.POST_NOTIFICATIONS
                    ) -> onResult(NotificationPermissionResult.Denied)
            else -> onResult(NotificationPermissionResult.PermanentlyDenied)
        }
    }

    // Keyed on Unit, so the check and the request run once each time this enters the composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            onResult(NotificationPermissionResult.Granted)
        } else {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
