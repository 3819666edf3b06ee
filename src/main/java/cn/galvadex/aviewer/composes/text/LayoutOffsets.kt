/*
 * Holds the pair of Compose offsets for a key and its value.
 */
package cn.galvadex.aviewer.composes.text

import androidx.compose.ui.geometry.Offset

internal data class LayoutOffsets(
    val keyOffset: Offset,
    val valueOffset: Offset,
)
