/*
 * Wraps drag, zoom and rotation payloads in one sealed type, so a `when` over it can match every
 * case exhaustively.
 */
package cn.galvadex.aviewer.composes.transform

/**
 * Transform事件类型
 * 
 * 定义Transform组件可以处理的所有事件
 */
sealed class TransformEvent {
    data class Drag(val event: DragEvent) : TransformEvent()           // 平移事件
    data class Zoom(val event: ZoomEvent) : TransformEvent()           // 缩放事件
    data class Rotation(val event: RotationEvent) : TransformEvent()   // 旋转事件
}
