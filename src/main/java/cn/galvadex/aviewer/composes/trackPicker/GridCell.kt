/*
 * The three kinds of cell a batch can hold; Ad and Empty are singletons, so they compare by
 * identity.
 */
package cn.galvadex.aviewer.composes.trackPicker

import cn.galvadex.aviewer.data.entities.TrackEntity

/**
 * 网格单元格：广告 / 轨迹 / 空占位。
 * 包含广告时，广告位随机分布在轨迹之间。
 */
sealed class GridCell {
    data class Track(val entity: TrackEntity) : GridCell()
    object Ad    : GridCell()
    object Empty : GridCell()
}
