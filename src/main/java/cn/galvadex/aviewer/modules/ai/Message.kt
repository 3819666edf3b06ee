package cn.galvadex.aviewer.modules.ai

import kotlinx.serialization.Serializable

/**
 * 对话消息：role 为 "user"、"assistant" 等
 */
@Serializable
data class Message(
    val role: String,
    val content: String
)
