package cn.galvadex.aviewer.utils.network

import kotlinx.serialization.Serializable

/**
 * 应用服务接口的通用响应，业务数据在 data 字段中。
 */
@Serializable
data class ApiResponse<T>(
    val data: T
)
