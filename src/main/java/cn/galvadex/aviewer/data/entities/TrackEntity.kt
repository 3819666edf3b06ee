/*
 * Defines the Room row stored in the "tracks" table, one per track, keyed by a UUID. It holds the
 * track's name, motion type, start and end times, and summary statistics, each extreme paired with
 * the latitude and longitude where it occurred. A bare constructor call yields a new UUID, the
 * current time as start, recording set to true and every statistic null.
 */
package cn.galvadex.aviewer.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDateTime
import java.util.UUID

/**
 * fileName's default is built from the uuid argument when the object is created, so copy(uuid = x)
 * keeps the old fileName unless fileName is also passed; maxSpeed is the only var field.
 */
@Entity(tableName = "tracks")
data class TrackEntity(
    @PrimaryKey val uuid  : UUID = UUID.randomUUID(),//UUID

    val trackName :String = "",//轨迹名称

    val motionType  :Int = 0,//运动类型
    val startTime   :LocalDateTime = LocalDateTime.now(),//开始时间
    val endTime     :LocalDateTime? =null,//结束时间
    val distance    :Double? = null,//距离
    val motionDuration :Long? =null,//运动时间

    var maxSpeed    :Double? = null,//最快速度
    val minSpeed    :Double? = null,//最慢速度

    val maxUpSlope: Double? = null,//最大上升坡度
    val maxDownSlope: Double? = null,//最大下降坡度

    val cumulativeClimb: Double? = null,//累计爬升量
    val cumulativeDecrease: Double? = null,//累计下降量

    val maxAltitude : Double? = null,//最大海拔
    val minAltitude : Double? = null,//最小海拔

    val locked : Boolean = false,//是否上锁
    val toped  : Boolean = false,//是否置顶

    val fileName   : String = "${uuid}.itp",//文件名称

    val maxSpeedLat          : Double? = null,//最大速度纬度
    val maxSpeedLon          : Double? = null,//最大速度经度

    val minSpeedLat          : Double? = null,//最小速度纬度
    val minSpeedLon          : Double? = null,//最小速度经度

    val maxUpSlopeLat        : Double? = null,//最大上坡度纬度
    val maxUpSlopeLon        : Double? = null,//最大上坡度经度

    val maxDownSlopeLat      : Double? = null,//最大下坡度纬度
    val maxDownSlopeLon      : Double? = null,//最大下坡度经度

    val maxAltitudeLat       : Double? = null,//最大海拔纬度
    val maxAltitudeLon       : Double? = null,//最大海拔经度

    val minAltitudeLat       : Double? = null,//最小海拔纬度
    val minAltitudeLon       : Double? = null,//最小海拔经度

    val recording : Boolean = true,//是否正在记录

    )
