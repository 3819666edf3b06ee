/*
 * Shows a fixed palette of 42 theme colors as a grid of rounded swatches, split into rows of
 * perRow, and reports a tapped swatch through onColorSelected. The caller owns the selection. Each
 * swatch is compared by equality with the color argument to decide its border, so the highlight
 * moves only when the caller passes the new color back in.
 */
package cn.galvadex.aviewer.composes.colorOpacity

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.ui.theme.*

@Composable
fun ColorPicker(
    color: Color? = null,
    onColorSelected: (Color) -> Unit = {},
    showLabel: Boolean = true,
    perRow: Int = 6
) {
    // 可选颜色（42个）
    val colors = remember {
        // remember keeps this list across recompositions. Its order is the grid's reading order,
        // so with the default perRow of 6 the 42 entries fill 7 rows.
        listOf(
            C19_1,
            C41_1,
            C83_3,
            C19_4,
            C181_1,
            C101_4,
            C13_1,
            C33_1,
            C91_1,
            C205_4,
            C91_2,
            C91_4,
            C15_1,
            C27_1,
            C77_1,
            C55_2,
            C87_4,
            C225_4,
            C57_1,
            C141_1,
            C169_1,
            C115_1,
            C177_2,
            C241_4,
            C49_1,
            C53_1,
            C45_1,
            C45_4,
            C227_4,
            C245_4,
            C39_1,
            C17_1,
            C59_1,
            C113_1,
            C59_4,
            C113_4,
            C107_1,
            C37_1,
            C35_1,
            C35_2,
            C35_4,
            C99_4,
        )
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (showLabel) Text(text = "颜色", modifier = Modifier.padding(bottom = 16.dp), style = bodySmall())
        // chunked needs perRow greater than zero. When perRow doesn't divide 42 the last row is
        // shorter: with perRow 5 it holds 2 swatches, and each one sits at the start of a
        // half-width cell.
        colors.chunked(perRow).forEach { list ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),  // 每行加底部间距
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                list.forEach { item ->
                    val isSelected = color == item
                    // A null color, or one not in the palette, matches no swatch, so no swatch
                    // gets an outline.
                    val borderColor = if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent
                    val borderWidth = if (isSelected) 2.dp else 0.dp
                    // weight(1f) splits the row width evenly among that row's cells. The swatch
                    // keeps its fixed 40dp size at the cell's top start.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 2.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // clip comes before background and clickable, so both the fill and the
                        // touch area follow the rounded 6dp shape.
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(item)
                                .border(
                                    width = borderWidth,
                                    color = borderColor,
                                    shape = RoundedCornerShape(6.dp)
                                )
                                .clickable { onColorSelected(item) }
                        )
                    }
                }
            }
        }
    }
}
