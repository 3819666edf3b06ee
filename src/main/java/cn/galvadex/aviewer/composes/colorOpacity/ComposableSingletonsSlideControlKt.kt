/*
 * Defines two composable lambdas that take a SliderState and draw a custom Material 3 slider thumb
 * and track. The thumb is a 20 dp shadowed handle. The track is 4 dp high and takes its colors
 * from the current MaterialTheme.
 */
package cn.galvadex.aviewer.composes.colorOpacity

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

/**
 * The SliderState argument is ignored here. The interaction source is created and remembered
 * inside this lambda rather than received from the caller.
 */
val thumbComposable: @Composable (SliderState) -> Unit = {
    val interactionSource = remember { MutableInteractionSource() }
    SliderDefaults.Thumb( // [3-4] Thumb（滑块把手）: 最小化可拖动部件
        interactionSource = interactionSource,
        modifier = Modifier
            .size(20.dp)
            .shadow( // [5] 加上轻阴影，提升质感（可选）
                elevation = 3.dp,
                shape = CircleShape,
                clip = false
            )
    )
}

/**
 * The filled part uses the primary color and the unfilled part uses onSurface at 12% alpha. A zero
 * thumbTrackGapSize leaves no gap in the track beside the thumb.
 */
val track : @Composable (SliderState) -> Unit = { sliderState ->
    SliderDefaults.Track(
        sliderState = sliderState,
        modifier = Modifier.height(4.dp),              // [3] Track 高度（整体高度）
        colors = SliderDefaults.colors(                // [4] 颜色定制：已填/未填颜色
            activeTrackColor = MaterialTheme.colorScheme.primary,
            inactiveTrackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
        ),
        thumbTrackGapSize = 0.dp
    )
}
