/*
 * Shows the settings home screen inside an outer NavController and hands the same controller and
 * view model to every section. It collects the view model's restore-completed flag. When the flag
 * turns true, it sets shouldRefresh on the previous back stack entry's saved state and then asks
 * the view model to reset the flag. The rest is layout: a top bar whose back icon pops the stack,
 * and a scrolling list of three sections.
 */
package cn.galvadex.aviewer.modules.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.compose.runtime.collectAsState

import cn.galvadex.aviewer.config.AppSettingScreenRoute
import cn.galvadex.aviewer.config.ScreenRoute

/**
 * 设置主页
 * @param navController 外层导航
 */
@Composable
fun AppSettingScreen(
    navController: NavController,
    model: AppSettingViewModel = hiltViewModel()
) {
    val route = remember { mutableStateOf<ScreenRoute<Any>>(value = AppSettingScreenRoute) }
    // 监听备份恢复完成状态
    val restoreCompleted = model.restoreCompleted.collectAsState()
    // The effect is keyed on the flag, so it restarts on each change. Resetting the flag to false
    // restarts it once more, but the check below skips that run, so each completed restore is
    // handled once.
    LaunchedEffect(restoreCompleted.value) {
        // If there is no previous entry, the safe-call chain skips setting the value, but the
        // reset below still runs.
        if (restoreCompleted.value) {
            // 设置上一个路由需要刷新状态
            navController.previousBackStackEntry?.savedStateHandle?.set("shouldRefresh", true)

            // 重置状态
            model.resetRestoreCompleted()
        }
    }

    // innerPadding is applied before the 16 dp horizontal padding so the content starts below the
    // top bar.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { SettingsScreenTopBarTitle() },
                navigationIcon = {
                    IconButton(
                        onClick = { navController.popBackStack() }
                    ) {
                        SettingsScreenTopBarBackIcon()
                    }
                },
                actions = {
                    SettingsScreenTopBarActions()
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues = innerPadding)
                .padding(horizontal = 16.dp),
        ) {

            LazyColumn {
                item {
                    LocationSettings(
                        navController = navController,
                        viewModel = model
                    )
                }

                // The spacer sits inside the item, so the 16 dp gap scrolls together with the
                // section it precedes.
                item {
                    Spacer(modifier = Modifier.height(height = 16.dp))
                    AppSettingItems(
                        navController = navController,
                        viewModel = model
                    )
                }

                item {
                    Spacer(modifier = Modifier.height(height = 16.dp))
                    AboutItems(
                        controller = navController,
                        model = model
                    )
                }
            }
        }
    }
}
