/*
 * Maps six edge and corner names to Compose Alignment values, each placement exposed through its
 * alignment property.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.ui.Alignment

enum class SelectMarkPosition(val alignment: Alignment) {
    TOP_START(Alignment.TopStart),
    TOP_END(Alignment.TopEnd),
    BOTTOM_START(Alignment.BottomStart),
    BOTTOM_END(Alignment.BottomEnd),
    CENTER_START(Alignment.CenterStart),
    CENTER_END(Alignment.CenterEnd)
}
