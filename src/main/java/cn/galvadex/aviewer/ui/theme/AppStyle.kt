/*
 * Gives screens text styles and colours taken from the current MaterialTheme, so they follow
 * whatever theme is active. The title and plain body helpers return typography entries unchanged.
 * bodyNormal forces the onSurface colour, and the label helpers draw onSurface at half opacity.
 * The two colour pickers turn a set of flags into one colour-scheme slot. Every function is
 * @Composable because MaterialTheme can only be read during composition.
 */
package cn.galvadex.aviewer.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

@Composable
fun title6(): TextStyle {
    return MaterialTheme.typography.headlineSmall
}

@Composable
fun title7(): TextStyle {
    return MaterialTheme.typography.titleLarge
}

@Composable
fun title8(): TextStyle {
    return MaterialTheme.typography.titleMedium
}

@Composable
fun title9(): TextStyle {
    return MaterialTheme.typography.titleSmall
}

@Composable
fun bodyNormal(): TextStyle {
    return MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface)
}

@Composable
fun bodySmall(): TextStyle {
    return MaterialTheme.typography.bodySmall
}

@Composable
fun labelBig(): TextStyle {
    // Alpha 0.5f keeps the onSurface hue but blends it halfway into what lies behind, which dims
    // secondary labels.
    return MaterialTheme.typography.labelLarge.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
}

@Composable
fun labelNormal(): TextStyle {
    return MaterialTheme.typography.labelMedium.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
}

@Composable
fun labelSmall(): TextStyle {
    return MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
}


// Primary wins over variant; otherwise a bright or dim surface
@Composable
fun backgroundColorByThemeOrLight(useVariant: Boolean, usePrimary: Boolean = false, useBright: Boolean =true): Color {
    // For example, usePrimary=true gives primary whatever useVariant is, and all three flags false
    // gives surfaceDim.
    return if (usePrimary) {
        MaterialTheme.colorScheme.primary
    } else if (useVariant) {
        MaterialTheme.colorScheme.surfaceVariant
    } else {
        if (useBright) MaterialTheme.colorScheme.surfaceBright else MaterialTheme.colorScheme.surfaceDim
    }
}

// Content color matching the flags of backgroundColorByThemeOrLight
@Composable
fun foregroundColorByThemeOrLight(useOnSurface: Boolean, usePrimary: Boolean = false, useInverse: Boolean = true): Color {
    return if (usePrimary) {
        MaterialTheme.colorScheme.onPrimary
    } else if (useOnSurface) {
        MaterialTheme.colorScheme.onSurface
    } else {
        // When useOnSurface and useInverse are both false, the fallback is tertiary rather than an
        // on-surface colour.
        if (useInverse) MaterialTheme.colorScheme.inverseOnSurface else MaterialTheme.colorScheme.tertiary
    }
}
