/*
 * Decodes a chat completion reply: choices carries the messages on success, error carries the
 * failure text, and both default to null when absent.
 */
package cn.galvadex.aviewer.modules.ai

import kotlinx.serialization.Serializable

/**
 * DeepSeek chat/completions 响应体：成功时有 choices，失败时有 error
 */
@Serializable
data class DeepSeekResponse(
    val choices: List<Choice>? = null,
    val error: DeepSeekError? = null
)

@Serializable
data class Choice(
    val message: Message
)

@Serializable
data class DeepSeekError(
    val message: String
)
