/*
 * Suspends for 300 ms, then sets the shared tap counter back to zero.
 */
package cn.galvadex.aviewer.composes.transform

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

/**
 * 重置点击计数
 */
suspend fun resetTapCount(tapCount: MutableIntState) {
    delay(300)
    tapCount.intValue = 0
}
