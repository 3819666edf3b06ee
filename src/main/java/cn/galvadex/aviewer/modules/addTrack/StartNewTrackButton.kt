/*
 * Renders a button that replaces the current track with a new one through the view model. Unlike
 * ContinuePrevTrackButton, it does not touch the GpxUtils give-up flag and needs no Context.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonNormal

/**
 * 开启新轨迹按钮组件
 * 用于关闭当前轨迹并开启一条新的轨迹
 */
internal class StartNewTrackButton(
    private val viewModel: AddTrackViewModel
) {
    @Composable
    operator fun invoke() {
        IconButtonNormal(
            text = stringResource(R.string.StartNewTrack),
            onClick = {
                // 1. 关闭当前轨迹
                viewModel.closeTrack()
                // 2. 开启新的轨迹
                viewModel.startNewTrack()
                // 3. 重置放弃通知标记
                viewModel.resetGiveUpNotification()
            }
        )
    }
}
