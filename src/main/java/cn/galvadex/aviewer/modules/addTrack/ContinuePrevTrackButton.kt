/*
 * Renders a button that resumes the previous track: its click clears the GpxUtils give-up flag,
 * asks the view model to continue that track using the held Context, then resets the view model's
 * give-up notification marker.
 */
package cn.galvadex.aviewer.modules.addTrack

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonNormal
import cn.galvadex.aviewer.utils.location.GpxUtils

/**
 * 继续上一条轨迹按钮组件
 * 用于继续记录上一条未关闭的轨迹
 */
internal class ContinuePrevTrackButton(
    private val viewModel: AddTrackViewModel,
    private val context: Context
) {
    /**
     * Invoking the instance like a function draws the button inside the caller's composition.
     */
    @Composable
    operator fun invoke() {
        IconButtonNormal(
            text = stringResource(R.string.ContinuePrevTrack),
            onClick = {
                // 1. 清除放弃标志
                GpxUtils.setGiveUp(false)
                // 2. 继续记录上一条轨迹
                viewModel.continuePrevTrack(context)
                // 3. 重置放弃通知标记
                viewModel.resetGiveUpNotification()
            }
        )
    }
}
