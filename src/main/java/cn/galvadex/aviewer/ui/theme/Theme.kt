package cn.galvadex.aviewer.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

private val DarkColorScheme = darkColorScheme(
    primary = c_FFFFB300,
    onPrimary = c_FF543322,
    secondary = c15_4,
    tertiary = c77_2,
    background = c103_4,
    surface = c103_3,
    onSurface = c107_1,
    surfaceVariant = c_FF71726F,
    inverseOnSurface = c_FF543322,
    error = c181_1,
    onError = c107_1,
    outline = c_FF8C8D8A,
    scrim = c_FFFFFFFF.copy(alpha = 0.1f),
    surfaceBright = c_FFF5F5F5,
    surfaceDim = c_FF4B4C4A,
    surfaceContainer = c_FF6E706C,
    surfaceContainerHigh = c_FF626461,
    surfaceContainerHighest = c_FF565755,
    surfaceContainerLow = Color.LightGray.copy(alpha = 0.3f),
    surfaceContainerLowest = c235_4
)

private val LightColorScheme = lightColorScheme(
    primary = c_FFFFB300,
    onPrimary = c_FF543322,
    secondary = c15_1,
    tertiary = c77_2,

    background = c_FFFAFAFA,
    surface = c107_1,
    onSurface = c_FF543322,
    surfaceVariant = c37_2,
    inverseOnSurface = c_FF543322,
    error = c181_1,
    onError = c107_1,
    outline = c_FFBEBEBE,
    scrim = c_FF000000.copy(alpha = 0.2f),
    surfaceBright = c_FFF5F5F5,
    surfaceDim = c103_3,
    surfaceContainer = c_FFF0F0F0,
    surfaceContainerHigh = c_FFEBEBEB,
    surfaceContainerHighest = c_FFE6E6E6,
    surfaceContainerLow = Color.LightGray.copy(alpha = 0.3f),
    surfaceContainerLowest = c_FFE6E6E6

)

// 定义全局的 CompositionLocal
val LocalIsDarkTheme: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false } // 默认情况下为非暗黑模式

/**
 * Wraps content in MaterialTheme with the chosen color scheme and the shared Typography, and
 * exposes darkTheme through LocalIsDarkTheme.
 */
@Composable
fun AViewerTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // When dynamicColor is true, the wallpaper-based scheme is always chosen, and
        // DarkColorScheme and LightColorScheme are used only when it is false. darkTheme then only
        // selects the dark or light dynamic variant.
        dynamicColor -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // The flag is provided even when dynamic colors are in use, so descendants can read dark mode
    // without inspecting colors. Outside this provider it reads false.
    CompositionLocalProvider(LocalIsDarkTheme provides darkTheme) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
