package cn.galvadex.aviewer.composes.transform

import androidx.compose.ui.geometry.Offset

/**
 * 拖拽相关事件
 *
 * 用于拖拽手势处理的事件传递。
 */
sealed class DragEvent {
    /** 拖拽开始 */
    object DragStart : DragEvent()
    /** 拖拽进行中 -> 携带位移量 */
    data class Drag(val dragAmount: Offset) : DragEvent()
    /** 拖拽结束 */
    object DragEnd : DragEvent()
    /** 快速滑动释放 -> 携带速度向量 */
    data class Fling(val velocity: Offset) : DragEvent()
    /** 图片触及边界 -> 携带触边类型（左/右/上/下） */
    data class BoundaryHit(val boundary: Boundary) : DragEvent()
}
