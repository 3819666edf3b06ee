/*
 * Displays the UnClosedTrack string resource in title8 style, coloured the same way as
 * HoldRecordGpsText. It uses foregroundColorByThemeOrLight with the first argument false and
 * useInverse read from mapLight, so it recolours with that shared state.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.title8

/**
 * 未关闭轨迹提示文本组件
 * 显示存在未关闭轨迹的提示信息
 */
internal class UnClosedTrackText(
    private val mapLight: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Text(
            text = stringResource(R.string.UnClosedTrack),
            color = foregroundColorByThemeOrLight(
                false,
                useInverse = mapLight.value
            ),
            style = title8()
        )
    }
}
