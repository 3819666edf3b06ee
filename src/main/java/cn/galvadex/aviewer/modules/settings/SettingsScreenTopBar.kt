/*
 * Provides the settings screen's top-bar pieces: a title and an action icon, both taken from
 * AppSettingScreenRoute, and a back chevron whose label comes from string resources.
 */
package cn.galvadex.aviewer.modules.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.config.AppSettingScreenRoute
import cn.galvadex.aviewer.ui.theme.title8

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
 * 设置页顶部栏操作区：显示设置页路由的图标
 */
@Composable
fun SettingsScreenTopBarActions() {
    // contentDescription is null, so accessibility services treat the icon as decoration; padding
    // comes before size, so the icon stays 20dp and takes 52dp of width in all.
    Icon(
        painter = painterResource(AppSettingScreenRoute.icon),
        contentDescription = null,
        modifier = Modifier.padding(horizontal = 16.dp).size(20.dp)
    )
}
