/*
 * Builds the app's Material 3 theme. AViewerTheme picks a color scheme, publishes the dark-mode
 * flag through LocalIsDarkTheme, and wraps the content in MaterialTheme with that scheme and the
 * shared Typography. The two fixed schemes here are fallbacks. The dynamic schemes come from the
 * platform on Android 12 and up. Descendants can read LocalIsDarkTheme to learn which mode was
 * requested, even when a dynamic scheme decides the colors.
 */
package cn.galvadex.aviewer.ui.theme

import android.os.Build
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

/**
 * Fixed dark palette, used only when darkTheme is true and dynamic color is off or unavailable.
 * Primary, onPrimary, tertiary, inverseOnSurface, error and onError have the same values as in the
 * light scheme.
 */
private val DarkColorScheme = darkColorScheme(
    primary = C_FFFFB300,
    onPrimary = C_FF543322,
    secondary = C15_4,
    tertiary = C77_2,
    background = C103_4,
    surface = C103_3,
    onSurface = C107_1,
    surfaceVariant = C_FF71726F,
    inverseOnSurface = C_FF543322,
    error = C181_1,
    onError = C107_1,
    outline = C_FF8C8D8A,
    scrim = C_FFFFFFFF.copy(alpha = 0.1f),
    surfaceBright = C_FFF5F5F5,
    surfaceDim = C_FF4B4C4A,
    surfaceContainer = C_FF6E706C,
    surfaceContainerHigh = C_FF626461,
    surfaceContainerHighest = C_FF565755,
    surfaceContainerLow = Color.LightGray.copy(alpha = 0.3f),
    surfaceContainerLowest = C235_4
)

/**
 * Fixed light palette, the final fallback when neither dynamic color nor darkTheme applies.
 */
private val LightColorScheme = lightColorScheme(
    primary = C_FFFFB300,
    onPrimary = C_FF543322,
    secondary = C15_1,
    tertiary = C77_2,

    background = C_FFFAFAFA,
    surface = C107_1,
    onSurface = C_FF543322,
    surfaceVariant = C37_2,
    inverseOnSurface = C_FF543322,
    error = C181_1,
    onError = C107_1,
    outline = C_FFBEBEBE,
    scrim = C_FF000000.copy(alpha = 0.2f),
    surfaceBright = C_FFF5F5F5,
    surfaceDim = C103_3,
    surfaceContainer = C_FFF0F0F0,
    surfaceContainerHigh = C_FFEBEBEB,
    surfaceContainerHighest = C_FFE6E6E6,
    surfaceContainerLow = Color.LightGray.copy(alpha = 0.3f),
    surfaceContainerLowest = C_FFE6E6E6

)

// 定义全局的 CompositionLocal
val LocalIsDarkTheme: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false } // 默认情况下为非暗黑模式

@Composable
fun AViewerTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // When dynamicColor is true on Android 12+, the wallpaper-based scheme is chosen, and
        // DarkColorScheme and LightColorScheme are used otherwise. darkTheme then only
        // selects the dark or light dynamic variant.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The context is read only in this branch because the dynamic schemes need a Context
            // to build their colors.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // The provider wraps MaterialTheme so that all content sees the darkTheme argument itself.
    // Readers outside any provider get the default, false.
    CompositionLocalProvider(LocalIsDarkTheme provides darkTheme) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
