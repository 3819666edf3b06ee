package cn.galvadex.aviewer.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay
import java.time.LocalDateTime

/**
 * 获取全局时间状态
 *
 * 此函数返回一个可观察的 LocalDateTime 状态，该状态每秒自动更新一次。
 *
 * 使用 LaunchedEffect 在后台协程中定期更新时间状态，
 * 确保时间显示保持最新且不会阻塞主线程
 */
@Composable
fun rememberGlobalTimeState(): LocalDateTime {
    val globalTimeState =
        remember { mutableStateOf(LocalDateTime.now()) }
    // Keyed on Unit, so the loop starts once on entering composition and is cancelled on leaving;
    // the first refresh comes one second after the initial value.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000L)
            globalTimeState.value = LocalDateTime.now()
        }
    }
    return globalTimeState.value
}
