/*
 * Immutable value holding a title, an integer icon and a float scale ratio.
 */
package cn.galvadex.aviewer.composes

data class RatioItem(
    val title: String,
    val icon: Int,
    val scaleRatio: Float
)
// 定义比例配置
