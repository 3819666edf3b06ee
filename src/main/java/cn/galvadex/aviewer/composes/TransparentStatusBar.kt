/*
 * Sets up the status bar of the hosting Activity's window from inside a composition. The window is
 * laid out edge to edge, the status bar ends up visible, and its icon tint follows
 * lightStatusBars. The work runs in a DisposableEffect, so it runs again when its keys change.
 */
package cn.galvadex.aviewer.composes

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 透明状态栏处理
 *
 * @param lightStatusBars 文字是亮色还是暗色
 */
@Composable
fun TransparentStatusBar(
    lightStatusBars: Boolean = !isSystemInDarkTheme(),
) {
    val view = LocalView.current
    val context = LocalContext.current
    // remember has no key, so the cast runs only once; if the context is not an Activity the
    // result is null and the effect below does nothing.
    val activity = remember { context as? Activity }
    // Keyed on activity and lightStatusBars, so a later change to either is applied again.
    DisposableEffect(activity, lightStatusBars) {
        activity?.window?.let { window ->
            // 修改状态栏样式
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            // The hide and the true tint set here are both undone a few steps later, so the net
            // result is a shown bar with the requested tint.
            insetsController.apply {
                // 状态栏文字颜色
                isAppearanceLightStatusBars = true
                // 隐藏状态栏
                hide(WindowInsetsCompat.Type.statusBars())
                // 手势滑动时显示状态栏
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }

            // With decor fitting turned off, content is laid out behind the system bars.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // This controller is taken for the Compose view rather than the decor view, and its
            // show call reverses the earlier hide.
            WindowCompat.getInsetsController(window, view)
                .show(WindowInsetsCompat.Type.statusBars()) // 显示系统状态栏

            // 恢复正常样式
            insetsController.apply {
                // 状态栏文字颜色
                isAppearanceLightStatusBars = lightStatusBars
                // 手势滑动时显示状态栏
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
        // Nothing is restored on dispose, so the window keeps these settings after this composable
        // leaves the composition.
        onDispose { }
    }
}
