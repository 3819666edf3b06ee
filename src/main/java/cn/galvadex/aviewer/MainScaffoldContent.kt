/*
 * Builds the main screen by passing AppStation the current settings, the shared settings view
 * model, the activity as context and the activity's saved navigation state.
 */
package cn.galvadex.aviewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.modules.AppStation
import cn.galvadex.aviewer.modules.settings.AppSettingViewModel
import cn.galvadex.aviewer.modules.settings.AppSettings

/**
 * MainActivity 的主体内容：把设置和恢复的导航状态交给 AppStation
 */
@Composable
fun MainScaffoldContent(activity: MainActivity, appSettings: State<AppSettings>) {
    // Same ViewModelStore and key as MainActivity's appSettingViewModel, so this is that instance.
    val appSettingViewModel: AppSettingViewModel = hiltViewModel()
    // Reading appSettings.value here makes this function recompose whenever the settings state
    // changes.
    AppStation(
        appSettings = appSettings.value,
        appSettingViewModel = appSettingViewModel,
        context = activity,
        restoredState = activity.navState
    )
}
