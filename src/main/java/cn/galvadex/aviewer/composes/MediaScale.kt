/*
 * Shows a three-column grid of poster aspect-ratio choices (the current screen's ratio plus five
 * fixed ratios) and passes the tapped entry's ratio to onClick. The highlighted entry is the one
 * whose ratio equals posterScaleRatio in the PosterViewModel state flow, so the highlight follows
 * that state as it changes.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.modules.poster.PosterViewModel

/**
 * 海报尺寸选择器
 */
@Composable
fun MediaScale(
    onClick: (Float) -> Unit,
    posterViewModel: PosterViewModel,
    modifier: Modifier = Modifier
) {
    // Collecting the flow as state makes this composable recompose whenever posterScaleRatio
    // changes.
    val ratio by posterViewModel.posterState.collectAsState()

    val configuration = LocalConfiguration.current
    // Width over height in dp, so a 400 by 800 dp portrait screen gives 0.5, and the value changes
    // with orientation.
    val screenRatio = configuration.screenWidthDp.toFloat() / configuration.screenHeightDp

    // List order fixes grid placement: with three columns, 3:4 sits in the middle of the first row
    // and 16:9 ends the second.
    val scales = listOf(
        RatioItem(title = "全屏", icon = R.drawable.scale0, scaleRatio = screenRatio),
        RatioItem(title = "3:4", icon = R.drawable.scale3_4, scaleRatio = 3f / 4f),
        RatioItem(title = "4:3", icon = R.drawable.scale4_3, scaleRatio = 4f / 3f),
        RatioItem(title = "1:1", icon = R.drawable.scale1_1, scaleRatio = 1f / 1f),
        RatioItem(title = "9:16", icon = R.drawable.scale9_16, scaleRatio = 9f / 16f),
        RatioItem(title = "16:9", icon = R.drawable.scale16_9, scaleRatio = 16f / 9f)
    )

    Column(
        modifier =
        modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Fixed(3) with six items yields exactly two rows, 32.dp apart.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(32.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        ) {
            // Selection uses exact Float equality, so a stored ratio is highlighted only if it
            // equals the entry's computed value bit for bit.
            items(scales) { item ->
                VerticalButton(
                    item.title,
                    item.icon,
                    { onClick(item.scaleRatio) },
                    item.scaleRatio == ratio.posterScaleRatio,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
