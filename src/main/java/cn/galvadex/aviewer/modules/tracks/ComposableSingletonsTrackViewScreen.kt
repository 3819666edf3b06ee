/*
 * Holds one reusable composable slot for the track view screen: a spacer followed by a fixed-size
 * hot image.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R

object ComposableSingletonsTrackViewScreenKt {
    /**
     * Emits 10dp of spacer height, then an image 18dp wide and 29dp tall; the caller's layout
     * decides how the two are arranged.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Spacer(modifier = Modifier.height(10.dp))
        Image(
            painter = painterResource(R.drawable.hot),
            contentDescription = "自定义图像",
            modifier = Modifier.size(18.dp, 29.dp)
        )
    }
}
