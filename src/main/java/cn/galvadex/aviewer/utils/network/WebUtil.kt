/*
 * Sends requests to the app server and opens web pages in an external app, as one Hilt singleton
 * that holds the application context. All requests share one lazily built Ktor CIO client with
 * timeouts and JSON content negotiation. POST calls go through sendToApi, which wraps the response
 * or any thrown exception in a Result, while checkLatestVersion builds its own GET. release closes
 * that shared client, so it belongs after the last request.
 */
package cn.galvadex.aviewer.utils.network

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.AppVersionInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WebUtil @Inject constructor(@ApplicationContext private val context: Context) {

    private val baseApiUrl: String = SysConfig.appServerUrl

    /**
     * The client is built on first use, so creating the singleton opens no connection.
     */
    private val ktorClient by lazy {
        HttpClient(CIO) {
            install(HttpTimeout) {
                connectTimeoutMillis = 30_000  // 连接超时30秒
                requestTimeoutMillis = 60_000  // 请求超时60秒
                socketTimeoutMillis = 60_000   // 套接字超时60秒
            }
            // kotlinx.serialization 实现
            install(ContentNegotiation) {
                json(Json {
                    ignoreUnknownKeys = true  // 忽略未知JSON字段
                    isLenient = true          // 宽松模式解析
                    encodeDefaults = true     // 序列化默认值
                })
            }
            // 不检查HTTP状态码
            expectSuccess = false
            // 配置默认请求装饰器
            install(DefaultRequest) {
                // 添加默认请求头
                header(
                    HttpHeaders.ContentType,
                    ContentType.Application.Json
                )
                header(HttpHeaders.Accept, "application/json")
            }
        }
    }

    fun visitWeb(url: String) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context is the application context, not an
        // Activity, and Android rejects a plain start from such a context.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(context, "没有可用的浏览器", Toast.LENGTH_SHORT).show()
        }
    }

    suspend fun askForAllowUse(): Boolean {
        val request = """{"userId":"userinfo"}"""
        // A thrown exception in sendToApi yields false here; an HTTP error status still reaches
        // body parsing, because expectSuccess is false.
        val responseResult = sendToApi("askForAllowUse", request).getOrNull() ?: return false
        val response = responseResult.call.body<ApiResponse<Boolean>>()
        return response.data
    }

    fun recordDAU(data: String) {
        // Fire and forget: the Result is dropped, so failures are silent, and data must already be
        // JSON text, since it is sent as the JSON body.
        CoroutineScope(Dispatchers.IO).launch {
            sendToApi("recordDau", data)
        }
    }

    suspend fun checkLatestVersion(key: String): AppVersionInfo? {
        // Returns null on any exception, including a network failure or a body that does not parse
        // as AppVersionInfo.
        return try {
            val request = HttpRequestBuilder().apply {
                url("$baseApiUrl/getAppVersion?key=$key")
                method = HttpMethod.Get
            }
            val responseResult = HttpStatement(request, ktorClient).execute()
            responseResult.call.body<AppVersionInfo>()
        } catch (e: Exception) {
            null
        }
    }

    private suspend fun sendToApi(
        api: String, data: String
    ): Result<HttpResponse> {
        // Only thrown exceptions, such as timeouts or connection errors, become a failed Result; a
        // 404 or 500 response is still returned as a success.
        return try {
            val url = "$baseApiUrl/$api"
            val request = HttpRequestBuilder().apply {
                method = HttpMethod.Post
                url(url)
                contentType(ContentType.Application.Json)
                // 设置字符串类型的请求体
                setBody(data)
                method = HttpMethod.Post
            }
            // 发送请求并获取响应
            val responseResult = HttpStatement(request, ktorClient).execute()
            Result.success(responseResult)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun release() {
        // Closing runs on the IO dispatcher, so the caller does not wait for it.
        CoroutineScope(Dispatchers.IO).launch{
            ktorClient.close()
        }
    }
}
