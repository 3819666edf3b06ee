/*
 * Builds the app settings section as a column of setting rows backed by AppSettingViewModel, whose
 * state flows are collected so labels, descriptions and switch states recompose when they change.
 * Backup starts straight from its row, while restore is staged: the row opens a confirmation
 * dialog, confirming opens a full-screen zip picker, and picking a file passes its first URI to
 * restoreData. Two remembered flags, showRestoreConfirm and showFileSelectDialog, move the user
 * through that sequence. Other rows toggle preferences through view model setters or navigate to
 * the AI settings route.
 */
package cn.galvadex.aviewer.modules.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonNormal
import cn.galvadex.aviewer.config.AISettingRoute
import cn.galvadex.aviewer.composes.filePicker.SelectFilePanel
import cn.galvadex.aviewer.ui.theme.title8
import cn.galvadex.aviewer.utils.file.FileType
import cn.galvadex.aviewer.utils.navGo
import cn.galvadex.aviewer.utils.permission.PermissionManager

@Composable
fun AppSettingItems(
    navController: NavController,
    viewModel: AppSettingViewModel,
) {
    val context = LocalContext.current

    // collectAsState ties the flow to recomposition; appSettings feeds the theme label and both
    // switch rows below.
    val appSettings by viewModel.appSettings.collectAsState()

    // 备份/恢复 状态
    val isBackingUp by viewModel.isBackingUp.collectAsState()
    val isRestoring by viewModel.isRestoring.collectAsState()

    // Used only by the first row, whose click sends the user to the system app settings page to
    // grant file access.
    val manager = PermissionManager(context)
    val backupMessage by viewModel.backupMessage.collectAsState()
    val restoreMessage by viewModel.restoreMessage.collectAsState()

    // 恢复操作二次确认弹框显示状态
    var showRestoreConfirm by remember { mutableStateOf(false) }

    // 文件选择弹框显示状态
    var showFileSelectDialog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("应用设置", style = title8(), modifier = Modifier.padding(vertical = 8.dp))

        SettingItem(
            "允许访问媒体、文件",
            null, "去授权",
            false, false,
            onClick = {
                manager.openAppSettings()
            },
            description = "开启并允许“媒体和文件-所有文件”权限，可以将照片导入到轨迹中，并能够备份/恢复您的轨迹。",
            viewModel = viewModel
        )

        // The button label changes to the in-progress text while isBackingUp is true; the
        // description shows backupMessage when it is non-empty and otherwise falls back to the
        // default text.
        SettingItem(
            "备份数据",
            null, if (isBackingUp) "备份中..." else "备份",
            false, false,
            onClick = {
                viewModel.backupData()
            },
            description = backupMessage.ifEmpty { "将轨迹等应用数据打包备份。" },
            viewModel = viewModel,
            key = "backup"
        )
        SettingItem(
            "恢复数据",
            null, if (isRestoring) "恢复中..." else "恢复",
            false, false,
            onClick = {
                // 通过二次确认弹框来通知用户，避免误操作
                if (!isRestoring) {

                    // Only raises the confirmation, so no data is touched until a file is chosen;
                    // taps while isRestoring is true do nothing.
                    showRestoreConfirm = true
                }
            },
            description = restoreMessage.ifEmpty { "恢复数据时会删除现有全部数据。" },
            viewModel = viewModel,
            key = "restore"
        )
        //二次确认弹框实现
        if (showRestoreConfirm) {
            // Dismissing by tapping outside or pressing Cancel only clears the flag, while Confirm
            // clears it and sets showFileSelectDialog in the same handler, so the picker takes the
            // confirmation's place on the next recomposition.
            AlertDialog(
                shape = MaterialTheme.shapes.small,
                containerColor = MaterialTheme.colorScheme.surface,
                onDismissRequest = {
                    showRestoreConfirm = false
                },
                confirmButton = {
                    IconButtonNormal(
                        onClick = {
                            showRestoreConfirm = false
                            showFileSelectDialog = true //直接打开文件选择弹框
                        },
                        text = stringResource(R.string.confirm),
                    )
                },
                dismissButton = {
                    IconButtonNormal(
                        onClick = { showRestoreConfirm = false },
                        text = stringResource(R.string.cancel),
                    )
                },

                title = { Text(text = "恢复数据将会完全删除所有信息！") },
                text = { Text(text = "如确认继续恢复，请先导出现有的数据。") }
            )
        }

        // Maps the stored mode to its label; used as an expression over the enum, the when covers
        // LIGHT, DARK and SYSTEM.
        val themeOption = when (appSettings.themeMode) {
            ThemeMode.LIGHT -> "浅色模式"
            ThemeMode.DARK -> "深色模式"
            ThemeMode.SYSTEM -> "跟随系统"
        }

        var showThemeMenu by remember { mutableStateOf(false) }


        SettingItem(
            "主题模式",
            null, themeOption,
            true, true,
            onClick = { showThemeMenu = true },
            description = "",
            viewModel = viewModel
        )

        // Switch rows hand the switch callback's value to a view model setter; the checked state
        // shown comes back through appSettings rather than local state.
        SettingItem(
            title = "将导入行程的媒体文件保存在应用本地",
            checked = appSettings.isSaveMediaToLocal,
            onSwitchChange = { viewModel.setIsSaveMediaToLocal(it) },
            description = "在行程轨迹中导入图片、视频时，将文件同步保存到应用本地目录，防止文件被意外删除。",
            viewModel = viewModel
        )

        SettingItem(
            title = "在日历中跳过空月份",
            checked = appSettings.skipEmptyMonth,
            description = "在日历中查看记录时，自动跳过无记录的月份。",
            onSwitchChange = { viewModel.setSkipEmptyMonth(it) },
            viewModel = viewModel
        )

        // Opens the AI settings screen via navGo instead of editing anything here.
        SettingItem(
            title = "AI 助手",
            description = "设置 DeepSeek API Key 和提示词，用于 AI 创作行程日志。",
            onClick = { navGo(AISettingRoute.route, navController) },
            viewModel = viewModel
        )

        // 文件选择弹框实现
        if (showFileSelectDialog) {
            // usePlatformDefaultWidth false lets the panel span the full screen width, and with
            // decorFitsSystemWindows false the panel's systemBars insets padding keeps its content
            // clear of the status and navigation bars.
            Dialog(
                onDismissRequest = { showFileSelectDialog = false },
                properties = DialogProperties(
                    usePlatformDefaultWidth = false,
                    decorFitsSystemWindows = false
                )
            ) {
                SelectFilePanel(
                    fileType = FileType.Zip, // 只允许选择 .zip 文件
                    onSelected = { uris ->
                        if (uris.isNotEmpty()) {
                            // An empty selection leaves the picker open; when several URIs come
                            // back, only the first is restored.
                            viewModel.restoreData(uris[0])
                            showFileSelectDialog = false
                        }
                    },
                    onDismiss = { showFileSelectDialog = false },
                    modifier = Modifier
                        .fillMaxSize()
                        .windowInsetsPadding(WindowInsets.systemBars)
                )
            }
        }
    }
}
