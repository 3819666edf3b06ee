/*
 * Shows the dialogs that finish an app update install, driven by two states collected from
 * VersionUpdateViewModel. While pendingDownloadForInstallPermission is true, a dialog asks the
 * user to allow installing unknown apps and can open the system settings page through an
 * activity-result launcher. When the user comes back from that page, the callback checks the
 * permission again and either resumes the install or cancels it. A separate prompt appears
 * whenever pendingInstallVersion is non-null, and it routes confirm and dismiss back to the model.
 */
package cn.galvadex.aviewer.version

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.utils.permission.PermissionManager

@Composable
fun CheckPendingInstall(
    model: VersionUpdateViewModel = hiltViewModel(),
) {
    val ctx = LocalContext.current
    // A null value means there is no version waiting to install, so the install prompt at the
    // bottom is not composed.
    val install by model.pendingInstallVersion.collectAsState()
    val pendingPermDownload by model.pendingDownloadForInstallPermission.collectAsState()

    // The launcher is remembered across recompositions. Its callback ignores the returned
    // ActivityResult and checks the permission itself.
    val request = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        // Check if permission was granted
        val permissionManager = PermissionManager(ctx)
        // This runs after the user leaves the settings page, whether or not they changed anything
        // there.
        if (permissionManager.hasInstallPermission()) {
            // Permission granted, proceed with installation
            model.installAfterPermissionGranted()
        } else {
            // Permission denied, cancel the pending install
            model.cancelPendingInstall()
            Toast
                .makeText(ctx, "需要安装权限才能安装更新", Toast.LENGTH_SHORT)
                .show()
        }
    }

    if (pendingPermDownload) {
        // Dismissing the dialog, pressing cancel, or failing to get a settings intent all call
        // cancelPendingInstall. Only the confirm path with a valid intent leaves the decision to
        // the launcher callback.
        AlertDialog(
            onDismissRequest = { model.cancelPendingInstall() },
            title = {
                Text(
                    "需要安装权限", color = MaterialTheme.colorScheme.onSurface
                )
            },
            text = {
                Text(
                    "为了安装新版本应用，需要开启"
                            + "应用安装权限在系统设置中，"
                            + "允许该应用安装未知来源的应用。",
                    color = MaterialTheme.colorScheme.onSurface
                )
            },
            confirmButton = {
                Button(
                    shape = RoundedCornerShape(8.dp),
                    onClick = {
                        // Open install permission settings
                        val permissionManager = PermissionManager(ctx)
                        val intent =
                            permissionManager.getInstallPermissionSettingsIntent()
                        if (intent != null) {
                            request.launch(intent)
                        } else {
                            Toast
                                .makeText(
                                    ctx,
                                    "无法打开设置页面",
                                    Toast.LENGTH_SHORT
                                )
                                .show()
                            // Without a settings intent the user cannot grant the permission from
                            // here, so the pending install is cancelled.
                            model.cancelPendingInstall()
                        }
                    },
                ) {
                    Text("去设置")
                }
            },
            dismissButton = {
                Button(
                    shape = RoundedCornerShape(8.dp),
                    onClick = { model.cancelPendingInstall() },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.background,
                        contentColor = MaterialTheme.colorScheme.onSurface,
                    )

                ) {
                    Text("取消")
                }
            },
            shape = RoundedCornerShape(12.dp),
            containerColor = MaterialTheme.colorScheme.surface,
            textContentColor = MaterialTheme.colorScheme.onSurface,
        )
    }
    // The version is passed to requestInstall together with the current context when the user
    // confirms.
    install?.let { v ->
        InstallPromptDialog(v, { model.requestInstall(ctx, v) }, {
            model.dismissInstallPrompt()
            // For a forced update, dismissing the prompt also finishes the hosting Activity. The
            // is Activity check skips this when the composition's context is not an Activity, for
            // example a wrapper context.
            if (v.forceUpdate && ctx is Activity) {
                ctx.finish()
            }
        })
    }
}
