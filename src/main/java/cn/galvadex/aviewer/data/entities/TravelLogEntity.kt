/*
 * Room row keyed by trackId, so each track has at most one log, holding its creation time and
 * text.
 */
package cn.galvadex.aviewer.data.entities

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Room does not store isAutoCreate, so reloaded rows lose it; the secondary constructor sets it
 * true, and false needs the primary constructor.
 */
@Entity(tableName = "travel_logs")
data class TravelLogEntity(
    @PrimaryKey val trackId: UUID,      // 文件uuid
    val createTime: Long, // 创建日期的时间戳
    val logContent: String,    // 日志内容
    @Ignore val isAutoCreate: Boolean  // 是否自动创建
) {
    // 未指定时视为自动创建
    constructor(
        trackId: UUID,
        createTime: Long = System.currentTimeMillis(),
        logContent: String = ""
    ) : this(trackId, createTime, logContent, true)
}
