package cn.galvadex.aviewer.composes.transform

/**
 * 当前活跃手势类型
 *
 * - NONE：无活跃手势
 * - DRAG：平移手势
 * - ZOOM：双指缩放手势
 * - ROTATE：旋转手势
 */
enum class ActiveGesture {
    /** 无活跃手势 */
    NONE,

    /** 拖拽平移 */
    DRAG,

    /** 双指缩放 */
    ZOOM,

    /** 旋转手势 */
    ROTATE
}
