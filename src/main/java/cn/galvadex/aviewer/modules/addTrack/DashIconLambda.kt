/*
 * Draws the dash drawable as a 32 dp icon whose tint depends on the shared map light state.
 * Reading that state inside the composable makes the icon recompose when it changes.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight

/**
 * Dash icon, tinted according to the current map light state.
 */
internal class DashIconLambda(private val mapLight: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        val dash: Painter = painterResource(id = R.drawable.dash)
        // The tint call passes false as its first argument and the map light value as useInverse.
        Icon(
            modifier = Modifier.size(32.dp), painter = dash, contentDescription = "开始", tint = foregroundColorByThemeOrLight(
                false, useInverse = mapLight.value,
            )
        )
    }
}
