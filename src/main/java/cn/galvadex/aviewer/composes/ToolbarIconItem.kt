package cn.galvadex.aviewer.composes

/**
 * 工具栏图标按钮：图标资源和点击时回传的动作
 */
data class ToolbarIconItem(val iconResId: Int, val action: String)
