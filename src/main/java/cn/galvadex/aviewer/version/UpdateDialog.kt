/*
 * Shows a Compose alert dialog that first offers an update and then reports its download progress.
 * The caller drives the state through downloadProgress: null shows the version notes and the
 * confirm button, and any number switches the title and body to a progress bar and removes the
 * confirm button. Taps outside the dialog or back presses call onCancel only for an optional
 * update before downloading starts. The "later" button is shown and calls onCancel in every state.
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
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.data.AppVersionInfo
import cn.galvadex.aviewer.ui.theme.title8

// 更新弹窗 UI
@Composable
fun UpdateDialog(
    versionInfo: AppVersionInfo,
    downloadProgress: Int?, // null = 未开始，0-100 = 进度
    onConfirm: () -> Unit,  // 确认更新回调
    onCancel: () -> Unit    // 取消回调
) {
    // 稳定lambda对象
    val dismissLambda = remember(versionInfo, downloadProgress, onCancel) {
        { if (!versionInfo.forceUpdate && downloadProgress == null) {
            // Reached only when the update is optional and no download has started; otherwise the
            // dismiss request is ignored and the dialog stays open.
            onCancel()
        }
        }

    }
    // The dismiss lambda is remembered with the three inputs as keys, so it is rebuilt only when
    // one of them changes.
    AlertDialog(
        // 关键：下载中禁止关闭弹窗
        onDismissRequest = dismissLambda,
        confirmButton = {
            if (downloadProgress == null) {
                // Shown only before downloading, so this dialog cannot fire onConfirm again once
                // progress is being reported.
                Button(
                    onClick = { onConfirm() },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    ),
                    shape = RoundedCornerShape(8.dp)
                ) { Text("马上更新") }
            }
        },
        dismissButton = {
            Button(
                onClick = { onCancel() },
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                ),
                shape = RoundedCornerShape(8.dp)
            ) { Text("稍后再说") }
        },
        title = {
            Text(
                text = if (downloadProgress == null) "发现新版本 ${versionInfo.versionName}" else "下载中...",
                style = title8(),
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title uses the same null check, so the heading and body always switch
                // together.
                if (downloadProgress == null) {
                    // 未开始下载：显示更新说明
                    Text("更新说明：", )
                    Text(versionInfo.updateDesc,)

                    Spacer(modifier = Modifier.height(8.dp))
                    // The warning shows only for forced updates, the same case in which outside
                    // dismissal is blocked.
                    if (versionInfo.forceUpdate) {
                        Text("⚠️ 本次为必要更新，若放弃将无法使用App", )
                    }
                } else {
                    // 下载中：显示进度
                    Text("下载进度: $downloadProgress%", )
                    // Maps the 0–100 percentage to the 0f–1f range the bar expects; for example,
                    // 45 becomes 0.45f.
                    LinearProgressIndicator(
                        progress = { downloadProgress / 100f },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },

        shape = RoundedCornerShape(12.dp), // 圆角
        containerColor = MaterialTheme.colorScheme.surface, // 背景色
        textContentColor = MaterialTheme.colorScheme.onSurface,
    )

}
