// Stand-in for an ad slot: the ad service can't be had, so this slot is a plain neutral box.
package cn.galvadex.aviewer.modules.ad

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

/**
 * 缩略图网格中的广告位（占位：中性空白方块，大小由 modifier 决定）
 */
@Composable
fun BlockCard(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colorScheme.surfaceVariant)
    )
}
