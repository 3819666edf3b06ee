/*
 * Draws the mark drawable as a 32 dp icon tinted from the shared map light state. It uses the same
 * tint rule and description text as the dash icon.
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
 * Mark icon, tinted according to the current map light state.
 */
internal class MarkIconLambda(private val mapLight: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        val mark: Painter = painterResource(id = R.drawable.mark)
        // The painter is passed positionally as the first argument. Reading mapLight.value here
        // makes the icon recompose when the light state changes.
        Icon(
            mark,
            modifier = Modifier.size(32.dp),
            contentDescription = "开始",
            tint = foregroundColorByThemeOrLight(
                false, useInverse = mapLight.value
            )
        )
    }
}
