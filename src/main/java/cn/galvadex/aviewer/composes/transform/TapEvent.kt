package cn.galvadex.aviewer.composes.transform

import androidx.compose.ui.geometry.Offset

/**
 * 单击/双击/按下/释放相关事件
 *
 * 用于这些手势处理的事件传递。
 */
sealed class TapEvent {
    /** 单击 -> 携带点击位置 */
    data class Tap(val position: Offset) : TapEvent()
    /** 双击 -> 携带点击位置 */
    data class DoubleTap(val position: Offset) : TapEvent()
    /** 释放 -> 携带释放位置 */
    data class Release(val position: Offset) : TapEvent()
    /** 按下 -> 携带按下位置 */
    data class Press(val position: Offset) : TapEvent()
}
