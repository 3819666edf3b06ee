package cn.galvadex.aviewer.modules.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.config.AppSettingScreenRoute
import cn.galvadex.aviewer.ui.theme.title8
import cn.galvadex.aviewer.utils.permission.PermissionManager

/**
 * 设置页顶部栏标题
 */
@Composable
fun SettingsScreenTopBarTitle() {
    Text(text = stringResource(AppSettingScreenRoute.title), style = title8())
}

/**
 * 设置页顶部栏返回图标（点击由外层 IconButton 处理）
 */
@Composable
fun SettingsScreenTopBarBackIcon() {
    Icon(
        imageVector = Icons.Outlined.ChevronLeft,
        contentDescription = stringResource(R.string.Back),
    )
}

/**
 * 设置页顶部栏操作区：打开系统中本应用的设置页
 */
@Composable
fun SettingsScreenTopBarActions() {
    val context = LocalContext.current
    IconButton(onClick = { PermissionManager(context).openAppSettings() }) {
        Icon(
            painter = painterResource(AppSettingScreenRoute.icon),
            contentDescription = stringResource(R.string.GotoSetting),
            modifier = Modifier.size(20.dp)
        )
    }
}
