/*
 * Room row for a map label tied to a track by trackId, holding position, time, text, a type code
 * and an optional expense.
 */
package cn.galvadex.aviewer.data.entities

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "travel_labels")
data class TravelLabelEntity(
    @PrimaryKey val uuid: UUID, // 标签id
    val trackId: UUID,     // 文件uuid
    val labelTime: Long,    // 标签时间戳
    val lat: Double,        // 纬度
    val lng: Double,        // 经度
    val content: String,   // 标签内容
    val pinType: Int?,    // 标签类型
    val expense: Double?,    // 花费
    @Ignore val shown: Boolean = false    // 是否显示
) {
    // 未指定是否显示时默认为不显示
    constructor(
        uuid: UUID = UUID.randomUUID(),
        trackId: UUID,
        labelTime: Long = System.currentTimeMillis(),
        lat: Double,
        lng: Double,
        content: String = "",
        pinType: Int? = 0,
        expense: Double? = 0.00
    ) : this(uuid, trackId, labelTime, lat, lng, content, pinType, expense, false)
}
