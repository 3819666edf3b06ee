package cn.galvadex.aviewer.data.entities

import java.util.UUID

/**
 * createTime defaults to the clock at construction; leaving out isAutoCreate marks the log
 * auto-created.
 */
data class TravelLogEntity(
    val trackId: UUID,      // 文件uuid
    val createTime: Long, // 创建日期的时间戳
    val logContent: String,    // 日志内容
    val isAutoCreate: Boolean  // 是否自动创建
) {
    // 未指定时视为自动创建
    constructor(
        trackId: UUID,
        createTime: Long = System.currentTimeMillis(),
        logContent: String = ""
    ) : this(trackId, createTime, logContent, true)
}
