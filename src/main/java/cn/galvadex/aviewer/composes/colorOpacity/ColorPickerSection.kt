/*
 * Lays out a left-aligned column with an optional opacity slider above a color picker, both fed
 * from one ColorPickerConfig. The slider shows only when the config enables it and supplies both a
 * value and a callback; the picker always shows.
 */
package cn.galvadex.aviewer.composes.colorOpacity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun  ColorPickerSection(
    title: String,
    config: ColorPickerConfig,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The null checks on opacity and onOpacityChange let both pass to SlideControl as non-null
        // values through smart casts.
        if (config.showOpacityControl && config.opacity != null && config.onOpacityChange != null) {
            SlideControl(title, value = config.opacity, onValueChange = config.onOpacityChange)
        }
        Spacer(Modifier.padding(top = 8.dp))
        // Keying remember on config.selectedColor builds a fresh derived state whenever the chosen
        // color changes.
        val selectedColor by remember(config.selectedColor) {
            derivedStateOf { config.selectedColor }
        }
        ColorPicker(
            color = selectedColor,
            onColorSelected = config.onColorSelected,
            showLabel = config.showColorTitle
        )
    }
}
