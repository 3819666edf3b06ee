/*
 * Renders the map and location settings section from the view model's settings state. The map row
 * shows the stored map source and navigates to the map source route. Two rows open the app's
 * system settings page through PermissionManager. The last row is a switch that sends its new
 * value back to the view model.
 */
package cn.galvadex.aviewer.modules.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.config.MapSourceRoute
import cn.galvadex.aviewer.ui.theme.title8
import cn.galvadex.aviewer.utils.getAutoStartSettingDescription
import cn.galvadex.aviewer.utils.navGo
import cn.galvadex.aviewer.utils.permission.PermissionManager

@Composable
fun LocationSettings(
    navController: NavController,
    viewModel: AppSettingViewModel
){
    val context = LocalContext.current
    // collectAsState subscribes to the settings flow, so each read of appSettings.value below
    // recomposes this section when the settings change.
    val appSettings = viewModel.appSettings.collectAsState()
    // A new PermissionManager is built from the current context on every recomposition, since it
    // is not remembered; it is only used inside click callbacks.
    val permissionManager = PermissionManager(context)
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("地图及定位", modifier = Modifier.padding(vertical = 8.dp), style = title8())

        // value is null when no map source is stored; the two trailing path segments are
        // fixed route arguments.
        SettingItem(
            title = "地图数据",
            description = "选择地图图源，或向地图服务商申请专属 API Key 以替代公共 Key，从而获得更稳定的地图服务。",
            value = appSettings.value.mapSource?.displayName,
            onClick = { navGo(MapSourceRoute.route + "/true/false", navController) },
            viewModel = viewModel
        )

        // The value text is fixed, so this row shows the same label whether or not location
        // permission is already granted.
        SettingItem(
            title = "开启位置信息",
            description = "开启“位置信息”权限，记录行程轨迹。",
            value = "去授权",
            onClick = {
                permissionManager.openAppSettings()
            },
            viewModel = viewModel
        )

        // Tapping this row opens the same app settings page as the row above; only the description
        // and label differ.
        SettingItem(title = "低耗电应用保活",
            description = getAutoStartSettingDescription(),
            value = stringResource(R.string.GotoSetting),
            onClick = {
                permissionManager.openAppSettings()
            },
            viewModel = viewModel
        )

        // The switch's checked state comes from ignoreNearbyPoints, and each toggle passes the new
        // Boolean to setIgnoreNearbyPoints.
        SettingItem(title = "忽略距起止点1公里内的定位",
            description = "忽略距起止点1公里内的定位信息，有利于保护个人隐私。",
            checked = appSettings.value.ignoreNearbyPoints,
            onSwitchChange ={ //switch Event callback
                viewModel.setIgnoreNearbyPoints(it)

            },
            viewModel = viewModel
        )
    }
}
