// Stands in for the DeepSeek chat service, POST https://api.deepseek.com/chat/completions, that
// TravelLogAIPanel (the AI-written travel log) calls. It takes the request shape the panel builds
// ({model, messages[{role, content}], max_tokens, temperature, stream}, key as "Authorization: Bearer
// <key>") and answers in the shape it reads (choices[0].message.content, or error.message). The
// answer is written from the prompt's own "item：value" lines and its requirement lines; a request
// with no key gets 401, a key whose balance (set with balance()) is used up gets 402.
package stubs.ai

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class DeepSeekStub {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** Characters each key may still be answered with; a key not listed has no limit. */
    private val balances = ConcurrentHashMap<String, Int>()

    /** The URL to put in SysConfig.aiChatUrl. */
    val url get() = "http://127.0.0.1:${server.address.port}/chat/completions"

    fun balance(key: String, chars: Int) = apply { balances[key] = chars }

    fun start() = apply {
        server.createContext("/chat/completions") { ex -> ex.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return ex.reply(405, error("Method Not Allowed"))
        // "Bearer " with an empty key reaches here as "Bearer" (trailing blanks are dropped)
        val key = ex.requestHeaders.getFirst("Authorization").orEmpty().trim()
            .let { if (it.startsWith("Bearer")) it.removePrefix("Bearer").trim() else "" }
        if (key.isEmpty()) return ex.reply(401, error("Authentication Fails, no api key given"))
        val request = runCatching { Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }
            .getOrNull() ?: return ex.reply(400, error("Invalid request body"))
        val prompt = request["messages"]?.jsonArray?.lastOrNull { it.jsonObject["role"]?.jsonPrimitive?.content == "user" }
            ?.jsonObject?.get("content")?.jsonPrimitive?.content
            ?: return ex.reply(400, error("messages must hold a user message"))
        if (balances[key]?.let { it <= 0 } == true) return ex.reply(402, error("Insufficient Balance"))

        val maxTokens = request["max_tokens"]?.jsonPrimitive?.int ?: 4096
        val answer = write(prompt).take(maxTokens)
        balances.computeIfPresent(key) { _, left -> left - answer.length }
        ex.reply(200, buildJsonObject {
            put("id", "chatcmpl-${System.nanoTime()}")
            put("object", "chat.completion")
            put("model", request["model"]?.jsonPrimitive?.content ?: "")
            put("choices", buildJsonArray {
                add(buildJsonObject {
                    put("index", 0)
                    put("message", buildJsonObject { put("role", "assistant"); put("content", answer) })
                    put("finish_reason", "stop")
                })
            })
            put("usage", buildJsonObject {
                put("prompt_tokens", prompt.length); put("completion_tokens", answer.length)
                put("total_tokens", prompt.length + answer.length)
            })
        })
    }

    /**
     * Facts are the "item：value" lines with a value (empty and "null" items are left out, as the
     * prompt asks); the other lines after "要求：" are the requirements the text was written to.
     */
    private fun write(prompt: String): String {
        val lines = prompt.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val asks = lines.indexOfFirst { it.startsWith("要求") }.let { if (it < 0) lines.size else it }
        val facts = lines.take(asks).mapNotNull { line ->
            val (item, value) = line.split('：', limit = 2).takeIf { it.size == 2 } ?: return@mapNotNull null
            if (value.isBlank() || value.startsWith("null")) null else "$item：$value"
        }
        val rules = lines.drop(asks + 1)
        return facts.joinToString("；", postfix = "。") + if (rules.isEmpty()) "" else "\n（" + rules.joinToString("，") + "）"
    }

    private fun error(message: String) = buildJsonObject {
        put("error", buildJsonObject { put("message", message); put("type", "stub_error") })
    }

    private fun HttpExchange.reply(status: Int, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        responseHeaders.set("Content-Type", "application/json")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}
