/*
 * Shows a Compose alert dialog offering to install a new app version, with the version name in the
 * title and its update notes in the body. Confirming calls onConfirm, while the cancel button
 * calls onCancel. When versionInfo.forceUpdate is true, the cancel button is left out and a
 * warning line is added to the body, so the same flag drives both choices.
 */
package cn.galvadex.aviewer.version

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.data.AppVersionInfo
import cn.galvadex.aviewer.ui.theme.title8

/*
    安装更新对话框
 */
@Composable
fun InstallPromptDialog(
    versionInfo: AppVersionInfo,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {

    val cornerRadius = 12.dp
    // Despite its name, this value is used only as the corner radius of both buttons, never as
    // padding.
    val paddingValue = 8.dp

    // Back presses and taps outside the dialog call onCancel, just like the cancel button. A forced
    // update has no cancel button, so this is how it is given up (the caller then closes the app).
    AlertDialog(
        shape = RoundedCornerShape(cornerRadius),
        containerColor = MaterialTheme.colorScheme.surface,
        textContentColor = MaterialTheme.colorScheme.onSurface,
        onDismissRequest = onCancel,
        confirmButton = {
            Button(
                onClick = onConfirm,
                shape = RoundedCornerShape(paddingValue),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                )
            ) {
                confirmButtonLabel()
            }
        },
        dismissButton = {
            // 强制更新时不提供取消按钮
            if (!versionInfo.forceUpdate) {
                // This slot holds no button when the update is forced, so the dialog then shows
                // only the install button.
                Button(
                    onClick = onCancel,
                    shape = RoundedCornerShape(paddingValue),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.background,
                        contentColor = MaterialTheme.colorScheme.onSurface,
                    )
                ) {
                    // The background container colour with onSurface text keeps this secondary
                    // action less prominent than the primary-coloured install button.
                    cancelButtonLabel()
                }
            }
        },
        title = {
            Text(
                text = "发现新版本 ${versionInfo.versionName}",
                style = title8(),
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text("更新说明：")
                Text(versionInfo.updateDesc)
                // The gap sits above the forced-update warning, but it is also drawn for optional
                // updates, leaving 8dp of blank space under the notes.
                Spacer(modifier = Modifier.height(8.dp))
                if (versionInfo.forceUpdate) {
                    // This warning is tied to the same flag that removes the cancel button, so
                    // users see why they cannot postpone.
                    Text("⚠\uFE0F 本次为必要更新，若放弃将无法继续使用本应用。")
                }
            }
        },
    )
}

/**
 * The button labels are fixed Chinese strings in their own composables, so changing a label needs
 * an edit only here.
 */
@Composable
private fun confirmButtonLabel() {
    Text("马上安装")
}

@Composable
private fun cancelButtonLabel() {
    Text("稍后再说")
}
