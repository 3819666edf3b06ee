package cn.galvadex.aviewer.utils

/**
 * 拖动方向
 * 
 * 此密封类表示用户在界面上进行拖动操作时的方向状态
 */
sealed class DragDirection {
    /**
     * 无拖动状态
     * 表示当前没有进行拖动操作
     */
    object None : DragDirection()
    
    /**
     * 水平拖动状态
     * 表示用户正在进行水平方向的拖动操作
     */
    object Horizontal : DragDirection()
    
    /**
     * 垂直拖动状态
     * 表示用户正在进行垂直方向的拖动操作
     */
    object Vertical : DragDirection()
}
