package cn.galvadex.aviewer.composes

/**
 * 菜单项
 */
data class MenuItem(val text: String, val action: String)
