/*
 * Exposes two parameterless icon composables as stored lambdas on a nested object: an 18 dp close
 * icon and a 22 dp check icon.
 */
package cn.galvadex.aviewer.composes.trackPicker

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R

/**
 * 组合参数（Composable singletons）
 *
 * 作用：单例化 Compose 组合参数 lambda。
 * 说明：当组合 lambda 不捕获任何外部变量时，缓存下来可避免每次重组都重新创建组合 lambda，提升性能。
 *
 * @property lambda_1 子组合：用于渲染关闭按钮图标
 * @property lambda_2 子组合：用于渲染确认/添加按钮图标
 */
object ComposableSingletonsTrackPicker {
object PickTrackPanelKt {
    /**
     * Invoke this only inside a composition, because both the vector resource lookup and Icon are
     * composable.
     */
    internal val lambda_1: @Composable () -> Unit = @Composable {
        Icon(imageVector = ImageVector.vectorResource(R.drawable.close14), contentDescription = "关闭", modifier = Modifier.size(18.dp))
    }
    internal val lambda_2: @Composable () -> Unit = @Composable {
        Icon(imageVector = ImageVector.vectorResource(R.drawable.check), contentDescription = "添加", modifier = Modifier.size(22.dp))
    }
}
}
