/*
 * Displays the HoldRecordGPS string resource in title8 style. Its colour comes from
 * foregroundColorByThemeOrLight with useInverse following the shared mapLight state, so the text
 * recolours whenever mapLight changes.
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
 * 暂存记录提示文本组件
 * 显示暂存 GPS 记录的确认信息
 */
internal class HoldRecordGpsText(
    private val mapLight: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Text(
            text = stringResource(R.string.HoldRecordGPS),
            color = foregroundColorByThemeOrLight(
                false,
                useInverse = mapLight.value
            ),
            style = title8()
        )
    }
}
