/*
 * Provides Compose helpers that request Android permissions, plus a fallback screen that asks the
 * user to grant them. The install helper opens a settings screen through an activity-result
 * launcher. When the user comes back, it rechecks the permission through PermissionManager. The
 * multi-permission helper wraps Accompanist's MultiplePermissionsState and returns it, so callers
 * can also start the request themselves. Both helpers start on first composition when
 * launchImmediately is true, and both report through onGranted and onDenied callbacks.
 */
package cn.galvadex.aviewer.utils.permission

import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Face
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.config.SysConfig
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState

/**
 * 安装权限请求扩展
 */
@Composable
fun UseInstallPermissionRequest(
    permissionManager: PermissionManager,
    onGranted: () -> Unit,
    onDenied: () -> Unit = {},
    launchImmediately: Boolean = false
) {
    val context = LocalContext.current
    // The result code is ignored. The outcome is decided only by asking hasInstallPermission again
    // after the user returns.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // 检查权限是否授予
        if (permissionManager.hasInstallPermission()) {
            Log.d(SysConfig.TAG, "安装权限已授予，准备安装")
            onGranted()
        } else {
            onDenied()
        }
    }

    // Runs on first composition and whenever launchImmediately changes. If permission is already
    // held, onGranted is called directly.
    LaunchedEffect(launchImmediately) {
        if (launchImmediately) {
            if (permissionManager.hasInstallPermission()) {
                onGranted()
            } else {
                // 没有权限
                val intent = permissionManager.getInstallPermissionSettingsIntent()
                // With no intent to launch, the request ends at once in onDenied, and the user
                // never leaves the screen.
                if (intent != null) {
                    launcher.launch(intent)
                } else {
                    onDenied()
                }
            }
        }
    }
}

/**
 * 多权限请求扩展
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun usePermissionRequest(
    permissionManager: PermissionManager,
    permissions: Array<String>,
    onGranted: () -> Unit,
    onDenied: () -> Unit = {},
    launchImmediately: Boolean = false
): MultiplePermissionsState {
    // The callback gets one entry per requested permission, and any single false calls onDenied.
    // It never calls onGranted itself; success is left to the allPermissionsGranted effect below.
    val state = rememberMultiplePermissionsState(permissions.toList()) { result ->
        if (!result.values.all { it }) {
            onDenied()
        }
    }
    LaunchedEffect(launchImmediately) {
        if (launchImmediately) {
            // Checked through PermissionManager rather than the state. When everything is already
            // held, no dialog is shown and onDenied cannot fire.
            if (!permissionManager.checkPermissions(permissions)) {
                // 没有权限
                state.launchMultiplePermissionRequest()
            }
        }
    }

    // Runs on first composition and on each change of the granted flag; onDenied is called from
    // the request result, so it fires only after the user has answered.
    LaunchedEffect(state.allPermissionsGranted) {
        if (state.allPermissionsGranted) {
            onGranted()
        }
    }

    // Returning the state lets a caller start the request later, for example from a button, when
    // launchImmediately is false.
    return state
}

/**
 * 权限请求组件
 */
@Composable
fun PermissionRequest(
    title: String = "缺少权限",
    text: String = "",
    onClick: () -> Unit
) {
    // A centred column that fills the available space. It holds an icon, the title, the
    // explanation and a button, separated by 12dp spacers.
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Outlined.Face,
            contentDescription = null,
            modifier = Modifier.size(36.dp)
        )
        Spacer(Modifier.height(12.dp))
        Text(title, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(12.dp))
        Text(text, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(12.dp))
        // onClick is passed straight through, because this component keeps no state of its own.
        Button(onClick) {
            Text(text = "授权后继续", fontWeight = FontWeight.Bold)
        }
    }
}
