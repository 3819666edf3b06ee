/*
 * Renders the keep-for-later button of the leave-confirmation choice. Unlike GiveUpButton, it
 * neither stops the location service nor deletes track data. It only clears the GpxUtils give-up
 * flag, hides the caller-owned confirm dialog and pops the back stack.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonNormal
import cn.galvadex.aviewer.utils.location.GpxUtils

/**
 * 暂存按钮组件
 * 不放弃当前轨迹，关闭确认框并返回上一级界面
 */
internal class HoldButton(
    private val navController: NavController,
    private val showConfirmLeave: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        IconButtonNormal(
            iconId = R.drawable.hold20,
            text = stringResource(R.string.Hold),
            onClick = {
                // 1. 设置暂存标志（不放弃轨迹）
                GpxUtils.setGiveUp(false)
                // 2. 隐藏确认对话框
                showConfirmLeave.value = false
                // 3. 返回上一界面
                navController.popBackStack()
            }
        )
    }
}
