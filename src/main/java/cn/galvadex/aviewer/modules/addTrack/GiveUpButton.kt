/*
 * Renders a delete-icon button that discards the track in progress and leaves the screen. The
 * click handler stops the location service, has the view model delete the track data, raises the
 * GpxUtils give-up flag, closes the confirm-leave dialog through the shared MutableState and pops
 * the back stack, in that order.
 */
package cn.galvadex.aviewer.modules.addTrack

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonNormal
import cn.galvadex.aviewer.utils.location.GpxUtils
import cn.galvadex.aviewer.utils.location.LocationService

/**
 * 放弃按钮组件
 * 确认放弃当前轨迹并返回上一级界面
 */
internal class GiveUpButton(
    private val context: Context,
    private val viewModel: AddTrackViewModel,
    private val navController: NavController,
    private val showConfirmLeave: MutableState<Boolean>
) {
    /**
     * showConfirmLeave is owned by the caller, so writing false here recomposes whatever reads it
     * there.
     */
    @Composable
    operator fun invoke() {
        IconButtonNormal(
            iconId = R.drawable.delete20,
            text = stringResource(R.string.GiveUp),
            onClick = {
                // 1. 停止定位服务
                LocationService.stopService(context)
                // 2. 清理轨迹数据
                viewModel.deleteTrackData()
                // 3. 设置放弃标志
                GpxUtils.setGiveUp(true)
                // 4. 隐藏确认对话框
                showConfirmLeave.value = false
                // 5. 返回上一界面
                navController.popBackStack()
            }
        )
    }
}
