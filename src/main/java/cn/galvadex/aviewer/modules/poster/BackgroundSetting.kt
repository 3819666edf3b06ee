/*
 * Renders the poster background controls as one lazy-list item: add and remove buttons, then a
 * color and opacity picker. Adding is handed to the caller through onSetBackgroundImage. Removal,
 * color and opacity changes go straight to PosterViewModel. The picker reads its values from the
 * view model's posterState flow, so each update is shown on the next recomposition.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.VerticalButton
import cn.galvadex.aviewer.composes.colorOpacity.ColorPickerConfig
import cn.galvadex.aviewer.composes.colorOpacity.ColorPickerSection

@Composable
fun BackgroundSetting(
    buttonStyle: Modifier,
    posterViewModel: PosterViewModel,
    onSetBackgroundImage: () -> Unit
) {

    // Collecting the flow as state makes this composable recompose whenever the view model emits a
    // new poster state.
    val state by posterViewModel.posterState.collectAsState()

    LazyColumn(modifier = Modifier
        .fillMaxSize()
        .padding(horizontal = 16.dp)) {
        // A fixed key keeps this item's identity stable across recompositions of the lazy list.
        item(key = "background") {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(
                    modifier = Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Only the add action comes from the caller; every other control here calls
                    // the view model directly.
                    VerticalButton(
                        title = "添加",
                        iconRes = R.drawable.add,
                        onClick = { onSetBackgroundImage() },
                        modifier = buttonStyle
                    )
                    Spacer(Modifier.width(8.dp))
                    VerticalButton(
                        title = "移除",
                        iconRes = R.drawable.minus,
                        onClick = { posterViewModel.removeBackgroundImage() },
                        modifier = buttonStyle
                    )
                }
                Spacer(Modifier.width(8.dp))
                // Color and opacity share one picker, but each callback passes a single named
                // argument to updateBackground: color for a color pick, imageAlpha for an opacity
                // change.
                ColorPickerSection(
                    title = "不透明度",
                    config = ColorPickerConfig(
                        selectedColor = state.backgroundColor,
                        onColorSelected = {posterViewModel.updateBackground(color = it)},
                        opacity = state.backgroundImageAlpha,
                        onOpacityChange = { posterViewModel.updateBackground(imageAlpha = it) },
                        showColorTitle = true,
                        showOpacityControl = true,
                        sectionTitle = "背景色"
                    )

                )
            }
        }
    }
}
