/*
 * Draws the stop18 drawable as a 32 dp icon. Its tint comes from foregroundColorByThemeOrLight,
 * with the first argument false and useInverse following mapLight, so the icon recolours when that
 * shared state changes.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight

/**
 * 停止图标组件
 * 显示停止图标，颜色随地图明暗变化
 */
internal class StartIcon(
    private val mapLight: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading mapLight.value here subscribes this composable to that state.
        Icon(
            painter = painterResource(cn.galvadex.aviewer.R.drawable.stop18),
            contentDescription = "开始",
            modifier = Modifier.size(32.dp),
            tint = foregroundColorByThemeOrLight(
                false,
                useInverse = mapLight.value
            )
        )
    }
}
