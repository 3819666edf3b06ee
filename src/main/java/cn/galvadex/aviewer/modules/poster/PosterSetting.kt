/*
 * Builds the poster editor's settings panel. A column of icon buttons on the left sets a main-tab
 * index, and the box on the right draws the editor for that index. Poster state is collected from
 * the view model's posterState flow, so the track tab redraws whenever the active track element
 * changes. Every edit goes back through PosterViewModel calls. The text tab adds a second button
 * column, and its sub-tab index is handed to TextSettings.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonLite
import cn.galvadex.aviewer.composes.MediaScale
import cn.galvadex.aviewer.composes.VerticalButton
import cn.galvadex.aviewer.composes.colorOpacity.ColorPickerConfig
import cn.galvadex.aviewer.composes.colorOpacity.ColorPickerSection
import cn.galvadex.aviewer.data.entities.TrackEntity

@Composable
fun PosterSetting(
    trackEntity: TrackEntity,
    posterViewModel: PosterViewModel,
    onSetBackgroundImage: () -> Unit,
    onPickTrack: () -> Unit
) {
    // Reading the collected State through the delegate subscribes this composable, so each new
    // poster state triggers recomposition and refreshes the track color shown below.
    val posterState by posterViewModel.posterState.collectAsState()
    // Remembered at this level rather than inside the text tab, so the last chosen sub-tab
    // survives switching main tabs. Plain remember keeps it only while this composable stays in
    // composition.
    var subTab by remember { mutableIntStateOf(0) } // 0=内容, 1=样式, 2=边框, 3=背景
    // The buttons below set only 0, 1, 2, 3, 5 and 6, and the when branches further down match
    // those values.
    var mainTab by remember { mutableIntStateOf(0) } // 0=模板, 1=底图, 2=轨迹设置, 3=文字, 5=插图, 6=比例
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainer)
    ) {
        // Each button's click lambda writes mainTab and its selected flag compares against it.
        // Only the button whose value equals mainTab is drawn as selected.
        Column(modifier = Modifier.fillMaxHeight()) {
            IconButtonLite(
                R.drawable.template22, "模板",
                { mainTab = 0 }, mainTab == 0,
                MaterialTheme.colorScheme.surfaceContainerHigh,
                modifier = Modifier.padding(bottom = 2.dp)
            )
            IconButtonLite(
                R.drawable.image26, "背景",
                { mainTab = 1 }, mainTab == 1,
                MaterialTheme.colorScheme.surfaceContainerHigh,
                modifier = Modifier.padding(vertical = 2.dp, horizontal = 0.dp)
            )
            IconButtonLite(
                R.drawable.track20, "轨迹",
                { mainTab = 2 }, mainTab == 2,
                MaterialTheme.colorScheme.surfaceContainerHigh,
                modifier = Modifier.padding(vertical = 2.dp, horizontal = 0.dp)
            )
            IconButtonLite(
                R.drawable.text26, "文字",
                { mainTab = 3 }, mainTab == 3,
                MaterialTheme.colorScheme.surfaceContainerHigh,
                modifier = Modifier.padding(vertical = 2.dp, horizontal = 0.dp)
            )
            IconButtonLite(
                R.drawable.picturein,
                "插图",
                { mainTab = 5 }, mainTab == 5,
                MaterialTheme.colorScheme.surfaceContainerHigh,
                modifier = Modifier.padding(vertical = 2.dp, horizontal = 0.dp)
            )
            IconButtonLite(
                R.drawable.scale26, "比例",
                { mainTab = 6 }, mainTab == 6,
                MaterialTheme.colorScheme.surfaceContainerHigh,
                modifier = Modifier.padding(vertical = 2.dp, horizontal = 0.dp)
            )

        }

        // One shared modifier, a 72dp square with a thin outlined rounded border, is passed to the
        // background, track, text and illustration editors so their buttons match in size. It is
        // built during composition because it reads MaterialTheme colors.
        val buttonStyle = Modifier
            .size(72.dp)
            .border(
                0.1.dp,
                MaterialTheme.colorScheme.outline,
                RoundedCornerShape(2.dp)
            )


        // Takes the width left beside the button column and shows whichever editor mainTab
        // selects.
        Box(
            modifier =
                Modifier
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                    .fillMaxSize(),
        ) {
            // The when has no else branch, so any value without a matching branch leaves this box
            // empty.
            when (mainTab) {
                0 -> {
                    PosterTemplate(posterViewModel)
                }

                // Choosing the actual image is left to the caller through onSetBackgroundImage.
                // This panel only forwards the callback.
                1 -> {
                    // 底图功能逻辑
                    BackgroundSetting(buttonStyle, posterViewModel, onSetBackgroundImage)
                }

                // Track settings: a button to add a track, then a color picker for the active
                // track element.
                2 -> {
                    // 轨迹设置逻辑
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp,8.dp),
                    ) {
                        // One item with a fixed key holds both the add button and the picker.
                        item(key = "svg_color_picker") {
                            // Tapping calls onPickTrack. Selecting and loading the track is done
                            // outside this panel.
                            VerticalButton(
                                "添加轨迹",
                                R.drawable.add,
                                onPickTrack,
                                false,
                                buttonStyle
                            )
                            // Taken from the current active element, so the picker always opens on
                            // that element's present color.
                            val color = posterState.activeTrackElement.color

                            // The color parameter inside onColorSelected is the newly picked
                            // value, shadowing the current color above. The element is updated by
                            // the id of whichever track element is active when the choice is made,
                            // and only then is savePoster called, so the saved poster already
                            // includes the new color.
                            ColorPickerSection(
                                "不透明度",
                                ColorPickerConfig(
                                    selectedColor = color,
                                    onColorSelected = { color ->
                                        posterViewModel.updateTrackElement(posterState.activeTrackElement.id, color = color)
                                        posterViewModel.savePoster()
                                    },
                                    sectionTitle = "轨迹颜色",
                                ),
                                Modifier.padding(0.dp, 8.dp, 0.dp, 16.dp)
                            )

                        }
                    }
                }

                // Text settings: a sub-tab column on the left and the TextSettings editor filling
                // the rest of the row.
                3 -> {
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxHeight()
                                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                        ) {
                            // The sub-tab buttons pass null as their icon and show only their
                            // label. Each one sets subTab to 0 through 3, and the matching button
                            // is highlighted.
                            IconButtonLite(
                                null, "内容",
                                onClick = { subTab = 0 }, subTab == 0,
                                MaterialTheme.colorScheme.surfaceContainerHighest,
                                modifier = Modifier.padding(bottom = 2.dp),
                            )
                            IconButtonLite(
                                null, "样式",
                                onClick = { subTab = 1 }, subTab == 1,
                                MaterialTheme.colorScheme.surfaceContainerHighest,
                                modifier = Modifier.padding(horizontal = 0.dp, vertical = 2.dp)
                            )
                            IconButtonLite(
                                null, "边框",
                                onClick = { subTab = 2 }, subTab == 2,
                                MaterialTheme.colorScheme.surfaceContainerHighest,
                                modifier = Modifier.padding(horizontal = 0.dp, vertical = 2.dp)
                            )
                            IconButtonLite(
                                null,
                                "背景",
                                onClick = { subTab = 3 }, subTab == 3,
                                MaterialTheme.colorScheme.surfaceContainerHighest,
                                modifier = Modifier.padding(horizontal = 0.dp, vertical = 2.dp)
                            )
                        }
                        // trackEntity is used only here. TextSettings receives the sub-tab index
                        // and decides what to draw for it.
                        TextSettings(trackEntity, subTab, buttonStyle,posterViewModel)
                    }
                }
                // No button sets 4, and this branch draws nothing.
                4 -> {

                }
                // The illustration editor gets the shared button style and the view model, and it
                // does its own state handling.
                5 -> {
                    // 插图功能逻辑
                    PhotoSetting(buttonStyle,posterViewModel)
                }
                // The ratio picker is centered. Each ratio it reports is passed straight to
                // updateScaleRatio, and MediaScale also receives the view model directly.
                6 -> {
                    // 比例功能逻辑
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.surfaceContainerHigh),
                        contentAlignment = Alignment.Center
                    ) {
                        MediaScale(
                            onClick = {
                                posterViewModel.updateScaleRatio(it)
                            },
                            posterViewModel = posterViewModel,
                        )
                    }
                }
            }

        }


    }

}
