package cn.galvadex.aviewer.modules.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DeepSeek chat/completions 请求体
 */
@Serializable
data class DeepSeekRequest(
    val model: String,
    val messages: List<Message>,
    @SerialName("max_tokens") val maxTokens: Int,
    val temperature: Double,
    val stream: Boolean
)
