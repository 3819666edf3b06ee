package cn.galvadex.aviewer.composes.transform

/**
 * 旋转相关事件
 *
 * 用于旋转手势处理的事件传递。
 */
sealed class RotationEvent {
    /** 旋转开始 */
    object RotateStart : RotationEvent()
    /** 旋转进行中 → 携带旋转增量 */
    data class Rotating(val rotationDelta: Float) : RotationEvent()
    /** 旋转结束 */
    object RotateEnd : RotationEvent()
    /** 角度变化上报 → 携带当前角度与旋转增量 */
    data class AngleChanged(
        val currentAngle: Float,
        val rotationDelta: Float = 0f
    ) : RotationEvent()
    /** 吸附到目标角度 */
    data class SnapToAngle(val targetAngle: Float) : RotationEvent()
    /** 释放时吸附 */
    object ReleaseSnap : RotationEvent()
}
