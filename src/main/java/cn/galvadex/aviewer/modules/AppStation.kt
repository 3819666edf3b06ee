/*
 * Hosts the app's top-level navigation: once settings are loaded, it builds a NavController, picks
 * the start screen from the first-open flag, and registers each screen route with its typed path
 * arguments. A version check is launched once, and CheckPendingInstall shares the same
 * VersionUpdateViewModel. Navigation state comes in through restoredState, applied before the
 * graph is set, and goes out on disposal into MainActivity.navState. Until settings finish
 * loading, only an empty placeholder is drawn and no controller or effect exists.
 */
package cn.galvadex.aviewer.modules

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import cn.galvadex.aviewer.MainActivity
import cn.galvadex.aviewer.config.AISettingRoute
import cn.galvadex.aviewer.config.AgreeScreenRoute
import cn.galvadex.aviewer.config.AgreementScreenRoute
import cn.galvadex.aviewer.config.AppSettingScreenRoute
import cn.galvadex.aviewer.config.MapSourceRoute
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.config.TrackListScreenRoute
import cn.galvadex.aviewer.config.TrackScreenRoute
import cn.galvadex.aviewer.modules.addTrack.AddTrackScreen
import cn.galvadex.aviewer.modules.settings.AISettingsScreen
import cn.galvadex.aviewer.modules.settings.AgreeScreen
import cn.galvadex.aviewer.modules.settings.AgreementScreen
import cn.galvadex.aviewer.modules.settings.AppSettingScreen
import cn.galvadex.aviewer.modules.settings.AppSettingViewModel
import cn.galvadex.aviewer.modules.settings.AppSettings
import cn.galvadex.aviewer.modules.settings.AppVersionScreen
import cn.galvadex.aviewer.modules.settings.MapSourceScreen
import cn.galvadex.aviewer.modules.tracks.TrackListScreen
import cn.galvadex.aviewer.modules.tracks.TrackViewScreen
import cn.galvadex.aviewer.version.CheckPendingInstall
import cn.galvadex.aviewer.version.VersionUpdateViewModel

@Composable
fun AppStation(
    appSettings: AppSettings,
    appSettingViewModel: AppSettingViewModel,
    versionUpdateViewModel: VersionUpdateViewModel = hiltViewModel(),
    context: Context,
    restoredState: Bundle? = null,
    modifier: Modifier = Modifier
) {
    Log.d(SysConfig.TAG, "AppStation start")

    // The context must be an Activity, since the cast throws otherwise; the result is used only on
    // disposal to hand back the saved navigation state.
    val activity = context as Activity

    // Returning early keeps everything below from running on unloaded settings, including the
    // start-screen choice that reads isFirstOpen; once isLoaded flips, recomposition takes the
    // full path.
    if (!appSettings.isLoaded) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
        }
        return
    }

    val navController = rememberNavController()


    if (restoredState != null) {
        // Keyed on the bundle, so the back stack is restored once per distinct bundle rather than
        // on every recomposition, and before NavHost attaches the graph.
        remember(restoredState) {
            navController.restoreState(restoredState)
        }
    }

    // Keyed on Unit, so the update check runs once when this composition first reaches here, not
    // on each recomposition.
    LaunchedEffect(Unit) {
        versionUpdateViewModel.checkVersionUpdate(key = "")
    }

    // A first launch opens the agreement-acceptance screen, and any later launch goes straight to
    // the track list.
    val start = if (appSettings.isFirstOpen)
        AgreeScreenRoute.route
    else {
        // 非首次启动时按需发送设备信息
        appSettingViewModel.sendDeviceInfoIfNeeded()
        TrackListScreenRoute.route
    }

    // Wrapped in rememberUpdatedState so the dispose callback below, captured once under the Unit
    // key, still calls the latest lambda.
    val saveState by rememberUpdatedState {
        navController.saveState()
    }
    DisposableEffect(Unit) {
        onDispose {
            // The saved bundle is kept only when the host is MainActivity; any other activity
            // drops it.
            if (activity is MainActivity)
                activity.navState = saveState()
        }
    }

    // Composed ahead of NavHost and given the same view model that the launched check updates.
    CheckPendingInstall(versionUpdateViewModel)
    // Both transitions are None, so switching routes swaps screens instantly without animation.
    NavHost(
        navController = navController,
        startDestination = start,
        modifier = Modifier,
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        builder = {

            composable(route = AgreeScreenRoute.route) {
                AgreeScreen(navController = navController)
            }

            composable(
                route = AgreementScreenRoute.route + "/{agreement}",
                arguments = listOf(
                    navArgument("agreement") {
                        type = NavType.StringType
                    }
                )
            ) { backStackEntry ->
                val agreement = backStackEntry.arguments?.getString("agreement") ?: ""
                AgreementScreen(agreement = agreement, navController = navController)
            }


            composable(route = TrackListScreenRoute.route) {
                TrackListScreen(navController = navController)
            }

            composable(
                route = TrackScreenRoute.route + "/{trackId}",
                arguments = listOf(
                    navArgument("trackId") { type = NavType.StringType }
                )
            ) {
                // As with the agreement route, an absent arguments bundle becomes an empty track
                // id.
                val trackId = it.arguments?.getString("trackId") ?: ""
                TrackViewScreen(
                    trackId = trackId,
                    navController = navController,
                )
            }
            composable(
                route = "addTrackScreen/{motionType}/{motionName}/{followTrackId}",
                arguments = listOf(
                    navArgument("motionType") { type = NavType.IntType },
                    navArgument("motionName") { type = NavType.StringType },
                    navArgument("followTrackId") { type = NavType.StringType }
                )
            ) { entry ->
                AddTrackScreen(context, navController = navController)
            }


            composable(route = AppSettingScreenRoute.route) {
                AppSettingScreen(navController = navController)
            }

            composable(
                route = MapSourceRoute.route + "/{byTheme}/{isLight}",
                arguments = listOf(
                    navArgument("byTheme") { type = NavType.BoolType },
                    navArgument("isLight") { type = NavType.BoolType },
                )
            ) { backStackEntry ->
                val byTheme = backStackEntry.arguments?.getBoolean("byTheme") ?: true
                // The true fallback applies only when the arguments bundle itself is null; for
                // example, MapSourceRoute.route + "/false/true" gives byTheme false and isLight
                // true.
                val isLight = backStackEntry.arguments?.getBoolean("isLight") ?: true
                MapSourceScreen(
                    byTheme,
                    isLight,
                    navController
                )
            }

            composable(route = AISettingRoute.route) {
                AISettingsScreen(navController)
            }

            composable(route = "AppVersionScreen") {
                // This route is a bare literal, so callers must navigate with exactly
                // "AppVersionScreen".
                AppVersionScreen(navController)
            }
        }
    )
}
