package cn.galvadex.aviewer.composes.transform

/**
 * 双击行为类型（public API）
 *
 * 控制双击手势触发的具体行为：
 * - RESET_ONLY：恢复初始状态
 * - NONE：禁用双击响应
 */
enum class DoubleTapBehavior {
    /** 双击恢复初始状态 */
    RESET_ONLY,

    /** 禁用双击响应 */
    NONE
}
