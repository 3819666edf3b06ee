/*
 * Checks location permission once, when this composable first enters the composition, and reports
 * the outcome through onResult. A LaunchedEffect asks PermissionManager for the current state.
 * When the permission is denied, it shows the rationale dialog, reports PermanentlyDenied, or
 * launches the system request, depending on forceShowRationale and a flag stored in
 * SharedPreferences. The launcher callback and the dialog's buttons also read that flag, and both
 * buttons write it.
 */
package cn.galvadex.aviewer.utils.permission

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Preferences file and key for the "don't remind again" flag, which only the dialog's buttons
 * write.
 */
private const val PREFS_PERMISSIONS = "permissions_prefs"
private const val KEY_DONT_SHOW_LOCATION_RATIONALE = "dont_show_location_rationale"

/**
 * 位置权限请求组合函数。
 */
@Composable
fun RequestLocationPermission(
    forceShowRationale: Boolean = false,
    onResult: (PermissionResult) -> Unit
) {
    val context = LocalContext.current
    // Held in remember, so the preferences handle and PermissionManager are created once rather
    // than on every recomposition.
    val prefs = remember { context.getSharedPreferences(PREFS_PERMISSIONS, Context.MODE_PRIVATE) }
    val permissionManager = remember { PermissionManager(context) }
    var showRationale by remember { mutableStateOf(false) }
    // Seeded from the stored flag, so the checkbox shows the earlier choice; decision points
    // re-read prefs instead of this state.
    var dontShowAgain by remember { mutableStateOf(prefs.getBoolean(KEY_DONT_SHOW_LOCATION_RATIONALE, false)) }

    // 多权限请求结果回调
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val deniedPermissions = permissions.filterValues { !it }
        // Any single refusal blocks Granted; for example, a map of two granted and one denied
        // permission leaves one denied key.
        if (deniedPermissions.keys.isEmpty()) {
            onResult(PermissionResult.Granted)
        } else if (!prefs.getBoolean(KEY_DONT_SHOW_LOCATION_RATIONALE, false)) {
            // If the flag is set, this branch neither shows the dialog nor calls onResult.
            showRationale = true
        }
    }

    // 首次组合时检查位置权限状态
    LaunchedEffect(Unit) {
        // The Unit key makes this run once per composition lifetime, so a later change to
        // forceShowRationale does not re-run the check.
        val locationState = permissionManager.getLocationPermissionState()
        when (locationState) {
            is PermissionManager.PermissionState.Granted -> onResult(PermissionResult.Granted)
            is PermissionManager.PermissionState.Denied -> {
                // forceShowRationale wins over the stored flag and opens the dialog without asking
                // the system first.
                if (forceShowRationale) {
                    showRationale = true
                } else if (prefs.getBoolean(KEY_DONT_SHOW_LOCATION_RATIONALE, false)) {
                    onResult(PermissionResult.PermanentlyDenied)
                } else {
                    // Only the permissions reported as missing are requested.
                    launcher.launch(locationState.missingPermissions.toTypedArray())
                }
            }
        }
    }

    // 权限说明 对话框
    if (showRationale) {
        // Dismissing by tapping outside or pressing back reports Cancelled without saving the
        // checkbox value.
        AlertDialog(
            onDismissRequest = {
                showRationale = false
                onResult(PermissionResult.Cancelled)
            },
            confirmButton = {
                Button(
                    onClick = {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_LOCATION_RATIONALE, dontShowAgain).apply()
                        showRationale = false
                        permissionManager.openAppSettings()
                        onResult(PermissionResult.PermanentlyDenied)
                    },
                    shape = RoundedCornerShape(8.dp)
                ) {
                    // The flag is saved before settings are opened; PermanentlyDenied is reported
                    // right away, whatever the user then does in settings.
                    Text("去设置")
                }
            },
            dismissButton = {
                Button(
                    onClick = {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_LOCATION_RATIONALE, dontShowAgain).apply()
                        showRationale = false
                        onResult(PermissionResult.Cancelled)
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant,
                        contentColor = MaterialTheme.colorScheme.onSurface
                    )
                ) {
                    Text("取消")
                }
            },
            title = {
                Text("需要位置权限")
            },
            text = {
                Column {
                    Text("位置权限被禁用，无法记录轨迹。请在应用管理中打开位置权限。")
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Toggling changes only local state; the choice persists only when one of
                        // the two buttons is pressed.
                        Checkbox(
                            checked = dontShowAgain,
                            onCheckedChange = { dontShowAgain = it }
                        )
                        Text("不再提醒")
                    }
                }
            },
            shape = RoundedCornerShape(12.dp),
            containerColor = MaterialTheme.colorScheme.surface,
            textContentColor = MaterialTheme.colorScheme.onSurface
        )
    }
}
