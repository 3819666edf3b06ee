package cn.galvadex.aviewer.composes.transform

/**
 * 边界类型（public API）
 *
 * 标识平移过程中图片触及的边缘方向
 */
enum class Boundary {
    /** 触及左边界 */
    LEFT,

    /** 触及右边界 */
    RIGHT,

    /** 触及上边界 */
    TOP,

    /** 触及下边界 */
    BOTTOM
}
