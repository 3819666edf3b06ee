/*
 * Renders the editing panel for the poster's active text element and shows one of four control
 * groups, picked by the integer section: content, font style and colour, stroke, or text
 * background. Every control reads its current value from posterState.activeTextElement, collected
 * from the view model. Each callback writes a single property back through updateTextElement,
 * keyed by that element's id, and then calls savePoster. The content group hands its work to
 * PosterTextContent, passing callbacks that call back into the view model.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.VerticalButton
import cn.galvadex.aviewer.composes.colorOpacity.ColorPickerConfig
import cn.galvadex.aviewer.composes.colorOpacity.ColorPickerSection
import cn.galvadex.aviewer.composes.colorOpacity.SlideControl
import cn.galvadex.aviewer.data.entities.TrackEntity
import java.util.UUID

/**
 * A section value outside 0 to 3 matches no branch, so the LazyColumn gets no items and shows only
 * the background. trackEntity is used only by the content group, and buttonStyle only by the two
 * style buttons.
 */
@Composable
fun TextSettings(
    trackEntity: TrackEntity,
    section: Int,
    buttonStyle: Modifier,
    posterViewModel: PosterViewModel
) {
    // posterState is a delegated local, so each read calls getValue on the collected State.
    // Callbacks therefore see the active element as it is when they are invoked, not as it was
    // when they were created.
    val posterState by posterViewModel.posterState.collectAsState()

    // The Box fills the available space with the surfaceContainerHighest colour, so the panel
    // keeps that background even when the list is short or empty.
    Box(
        Modifier.background(MaterialTheme.colorScheme.surfaceContainerHighest).fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Horizontal padding is 16dp and vertical padding is 0. Each branch below adds its own
        // items, and the string keys keep items from different sections distinct.
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, 0.dp)) {
            // 0: content, 1: font style and color, 2: stroke, 3: text background
            when (section) {
                0 -> item("content") {
                    // The first callback forwards its argument unchanged to
                    // addDeletePresetTextElements. The second callback creates a new element.
                    PosterTextContent(trackEntity, posterViewModel, {
                            posterViewModel.addDeletePresetTextElements(it)
                        }, {
                            // Each insert gets a fresh random UUID string as its id, an empty
                            // string as the second argument, and the callback's argument as the
                            // third, so repeated inserts never share an id.
                            posterViewModel.insertTextElement(UUID.randomUUID().toString(), "", it)
                        }, modifier = Modifier.fillMaxWidth())
                }
                1 -> {
                    item("bold") {
                        Row(Modifier.padding(top=8.dp),Arrangement.Start,Alignment.Top) {
                            VerticalButton(
                                "加粗",
                                R.drawable.bold1,
                                {
                                    // This is a two-way toggle. Only FontWeight.Normal becomes
                                    // Bold, and any other weight becomes Normal. For example, a
                                    // SemiBold element turns Normal on its first click, and the
                                    // button shows as unselected before that because selection is
                                    // only true for Bold.
                                    var fontWeight: FontWeight
                                    if (posterState.activeTextElement.fontWeight == FontWeight.Normal) {
                                        fontWeight = FontWeight.Bold
                                    } else {
                                        fontWeight = FontWeight.Normal
                                    }
                                    posterViewModel.updateTextElement(
                                        posterState.activeTextElement.id,
                                        fontWeight = fontWeight
                                    )
                                    // The save call comes after the update in the same callback.
                                    // The same update-then-save order is repeated in every
                                    // callback below.
                                    posterViewModel.savePoster()
                                },
                                (posterState.activeTextElement.fontWeight == FontWeight.Bold),
                                buttonStyle
                            )
                            // This adds an 8dp gap between the bold and italic buttons in the row.
                            Spacer(Modifier.width(8.dp))
                            VerticalButton(
                                "斜体",
                                R.drawable.italic1,
                                {
                                    var fontStyle: FontStyle
                                    // Italic follows the same rule as bold. Only FontStyle.Normal
                                    // switches to Italic, and anything else returns to Normal.
                                    if (posterState.activeTextElement.fontStyle == FontStyle.Normal) {
                                        fontStyle = FontStyle.Italic
                                    } else {
                                        fontStyle = FontStyle.Normal
                                    }
                                    posterViewModel.updateTextElement(
                                        posterState.activeTextElement.id,
                                        fontStyle = fontStyle
                                    )
                                    posterViewModel.savePoster()
                                },
                                (posterState.activeTextElement.fontStyle == FontStyle.Italic),
                                buttonStyle
                            )

                        }

                    }
                    // The text colour picker works as two independent paths. A colour pick updates
                    // textColor and an opacity change updates textAlpha. Each path saves
                    // separately, so a drag on the opacity control produces one update and one
                    // save per reported value.
                    item("text_color_picker") {
                        ColorPickerSection(title = "不透明度",
                            config = ColorPickerConfig(
                                selectedColor = posterState.activeTextElement.color,
                                onColorSelected = {
                                    posterViewModel.updateTextElement(
                                        posterState.activeTextElement.id,
                                        textColor = it
                                    )
                                    posterViewModel.savePoster()
                                },
                                opacity = posterState.activeTextElement.alpha,
                                onOpacityChange = {
                                    posterViewModel.updateTextElement(
                                        posterState.activeTextElement.id,
                                        textAlpha = it
                                    )
                                    posterViewModel.savePoster()
                                },
                                sectionTitle = "文字颜色"
                            ), modifier = Modifier.padding(bottom = 16.dp))
                    }
                }
                // This is the stroke group: a thickness slider followed by a stroke colour picker,
                // each in its own lazy item.
                2->{
                    item("thickness"){
                        // The slider starts from the element's strokeThickness and passes a
                        // maximum of 4.0f and 4 steps to SlideControl. Each value the slider
                        // reports goes through the trailing lambda.
                        SlideControl(
                            "大小",
                            Modifier,
                            value = posterState.activeTextElement.strokeThickness,
                            max = 4.0f,
                            steps = 4
                        ) {
                            // The new value is written to strokeThickness on whichever element is
                            // active at the moment of the change.
                            posterViewModel.updateTextElement(
                                posterState.activeTextElement.id,
                                strokeThickness = it,

                            )
                            posterViewModel.savePoster()
                        }
                    }
                    // This picker has the same layout as the text colour picker, but its callbacks
                    // write strokeColor and strokeAlpha instead.
                    item("stroke_color_picker"){
                        ColorPickerSection(title = "不透明度",
                            config = ColorPickerConfig(
                                selectedColor = posterState.activeTextElement.strokeColor,
                                onColorSelected = {
                                    posterViewModel.updateTextElement(
                                        posterState.activeTextElement.id,
                                        strokeColor = it
                                    )
                                    posterViewModel.savePoster()
                                },
                                opacity = posterState.activeTextElement.strokeAlpha,
                                onOpacityChange = {
                                    posterViewModel.updateTextElement(
                                        posterState.activeTextElement.id,
                                        strokeAlpha = it
                                    )
                                    posterViewModel.savePoster()
                                },
                                sectionTitle = "描边颜色"
                            ), modifier = Modifier.padding(bottom = 16.dp))
                    }
                }
                // This is the text background group. Unlike the other sections, the padding slider
                // and the colour picker share one lazy item, so they are laid out and scrolled as
                // a single unit.
                3->{
                    item("text_bg_color_picker"){
                        SlideControl(
                            "边距",
                            Modifier,
                            value = posterState.activeTextElement.textBgPadding,
                            max = 4.0f,
                            steps = 4
                        ) {
                            // The slider value goes straight into textBgPadding, using the same
                            // 4.0f maximum and 4 steps as the stroke thickness slider.
                            posterViewModel.updateTextElement(
                                posterState.activeTextElement.id,
                                textBgPadding = it
                            )
                            posterViewModel.savePoster()
                        }
                        // This picker writes textBgColor and textBgAlpha. The 16dp bottom padding
                        // separates it from the end of the list, matching the other two pickers.
                        ColorPickerSection(title = "不透明度",
                            config = ColorPickerConfig(
                                selectedColor = posterState.activeTextElement.textBgColor,
                                onColorSelected = {
                                    posterViewModel.updateTextElement(
                                        posterState.activeTextElement.id,
                                        textBgColor = it
                                    )
                                    posterViewModel.savePoster()
                                },
                                opacity = posterState.activeTextElement.textBgAlpha,
                                onOpacityChange = {
                                    posterViewModel.updateTextElement(
                                        posterState.activeTextElement.id,
                                        textBgAlpha = it
                                    )
                                    posterViewModel.savePoster()
                                },
                                sectionTitle = "文字背景色"
                            ), modifier = Modifier.padding(bottom = 16.dp))
                    }
                }
            }

        }
    }
}
