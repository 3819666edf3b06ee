/*
 * Renders one row with a title, a Material 3 slider over 0..max and a right-aligned readout of the
 * value. The incoming value is clamped to 0..max. When steps and max are both positive, the value
 * is snapped to one of steps+1 evenly spaced positions. Drag updates are snapped the same way
 * before they reach onValueChange, so the caller owns the state and passes it back in as value.
 */
package cn.galvadex.aviewer.composes.colorOpacity

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.ui.theme.bodyNormal
import cn.galvadex.aviewer.ui.theme.bodySmall
import kotlin.math.roundToInt

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SlideControl(
    title: String,
    modifier: Modifier = Modifier,
    value: Float = 1f,
    max: Float = 1f,
    steps: Int = 0,
    onValueChange: (Float) -> Unit = {}
) {
    // Remembered so it survives recomposition, and shared between the slider and its thumb so the
    // thumb reflects press and drag state.
    val source = remember { MutableInteractionSource() }
    val effectiveValue = value.coerceIn(0f, max)
    val stepSize = if (steps > 0 && max > 0) {
        // Distance between snap points; for example, max 10 with steps 4 gives 2.5.
        max / steps.toFloat()
    } else {
        0f
    }
    // Snap the value to the nearest step when steps are configured
    val normalizedValue = if (steps > 0 && max > 0) {
        ((effectiveValue / stepSize).roundToInt().coerceIn(0, steps)) * stepSize
    } else {
        effectiveValue
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            style = bodySmall(),
        )
        Spacer(modifier = Modifier.width(8.dp))

        // The Material slider's steps counts only the tick marks between the ends, so passing
        // steps - 1 lines its ticks up with the steps+1 snap points computed here.
        Slider(
            value = normalizedValue,
            onValueChange = {
                val newValue = if (steps > 0 && max > 0) {
                    // This repeats the snapping above; for example, max 1 with steps 4 turns a
                    // drag to 0.3 into round(1.2) = 1, which gives 0.25.
                    val stepSize = max / steps.toFloat()
                    (it / stepSize).roundToInt().coerceIn(0, steps) * stepSize
                } else {
                    it
                }
                onValueChange(newValue)
            },
            modifier = Modifier.weight(2f),
            valueRange = 0f..max,
            steps = if (steps > 0) steps - 1 else 0,
            onValueChangeFinished = {

            },
            colors = SliderDefaults.colors(
                thumbColor = MaterialTheme.colorScheme.primary,
                activeTrackColor = MaterialTheme.colorScheme.primary,
                inactiveTrackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
            ),
            interactionSource = source,
            thumb = {
                SliderDefaults.Thumb(interactionSource = source)
            },
            track = { sliderState ->
                SliderDefaults.Track(sliderState = sliderState)
            },
        )

        Spacer(modifier = Modifier.width(8.dp))
        // A max of exactly 1 shows a truncated percentage, such as 0.25 shown as "25%". A
        // whole-number max with steps shows an integer. Anything else shows one decimal place.
        val valueText = if (max == 1f) {
            "${(normalizedValue * 100).toInt()}%"
        } else if (max % 1 == 0f && steps > 0) {
            normalizedValue.toInt().toString()
        } else {
            String.format("%.1f", normalizedValue)
        }
        // The fixed width keeps the weighted slider the same length as the readout text changes.
        Text(
            text = valueText,
            modifier = Modifier.width(40.dp),
            style = bodyNormal(),
            textAlign = TextAlign.End
        )
    }
}
