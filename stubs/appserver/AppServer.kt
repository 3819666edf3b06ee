/*
 * Stand-in for the app server that WebUtil talks to (baseApiUrl https://www.app-service.example/api/app),
 * running on this machine with the JDK's HTTP server. It answers only the calls WebUtil makes, in the
 * shapes WebUtil and its callers build and read:
 *   GET  /api/app/getAppVersion?key=  -> the version it was set up with, as AppVersionInfo
 *                                        {versionCode, versionName, updateDesc, apkUrl, forceUpdate}
 *   GET  /apk/AViewer_<versionName>.apk -> the APK of that version (apkUrl points here; DownloadManager fetches it)
 *   POST /api/app/recordDau           -> records the device sent {manufacturer, model, device, os, version, sdk,
 *                                        deviceId, appVersion}; answers ApiResponse {"data": true}
 *   POST /api/app/askForAllowUse      -> {"userId": ...}; answers ApiResponse {"data": <user not refused>}
 * Point the app at it with SysConfig.appServerUrl = server.url.
 */
package stubs.appserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class AppServer(
    val versionCode: Int = 1,
    val versionName: String = "1.0.0",
    val updateDesc: String = "",
    val forceUpdate: Boolean = false,
    /** the APK served for this version; none: its URL answers 404 */
    val apk: File? = null,
) : AutoCloseable {
    /** each recordDau body received, in order */
    val devices: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())
    /** the key of each getAppVersion call, in order */
    val versionChecks: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** users askForAllowUse answers false for */
    val refusedUsers: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val apkName = "AViewer_$versionName.apk"

    /** the API base, what the app's baseApiUrl setting takes */
    val url = "http://127.0.0.1:${server.address.port}/api/app"

    init {
        server.createContext("/api/app/getAppVersion") { ex -> ex.handle("GET") { getAppVersion(ex) } }
        server.createContext("/api/app/recordDau") { ex -> ex.handle("POST") { recordDau(ex) } }
        server.createContext("/api/app/askForAllowUse") { ex -> ex.handle("POST") { askForAllowUse(ex) } }
        server.createContext("/apk/") { ex -> ex.handle("GET") { serveApk(ex) } }
        server.start()
    }

    private fun getAppVersion(ex: HttpExchange): Pair<Int, ByteArray> {
        val key = ex.requestURI.rawQuery.orEmpty().split('&')
            .firstOrNull { it.startsWith("key=") }?.removePrefix("key=")
            ?: return 400 to error("key missing")
        versionChecks += java.net.URLDecoder.decode(key, "UTF-8")
        val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server.address.port}"
        return 200 to JsonObject().apply {
            addProperty("versionCode", versionCode)
            addProperty("versionName", versionName)
            addProperty("updateDesc", updateDesc)
            addProperty("apkUrl", "http://$host/apk/$apkName")
            addProperty("forceUpdate", forceUpdate)
        }.bytes()
    }

    private fun recordDau(ex: HttpExchange): Pair<Int, ByteArray> {
        val body = ex.jsonBody() ?: return 400 to error("body is not a JSON object")
        val missing = listOf("manufacturer", "model", "device", "os", "version", "sdk", "deviceId", "appVersion")
            .filter { body.get(it)?.takeIf { v -> v.isJsonPrimitive }?.asString.isNullOrBlank() }
        if (missing.isNotEmpty()) return 400 to error("missing $missing")
        devices += body
        return 200 to data(true)
    }

    private fun askForAllowUse(ex: HttpExchange): Pair<Int, ByteArray> {
        val userId = ex.jsonBody()?.get("userId")?.takeIf { it.isJsonPrimitive }?.asString
            ?: return 400 to error("userId missing")
        return 200 to data(userId !in refusedUsers)
    }

    private fun serveApk(ex: HttpExchange): Pair<Int, ByteArray> {
        val file = apk?.takeIf { ex.requestURI.path == "/apk/$apkName" && it.isFile }
            ?: return 404 to error("no such apk")
        ex.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
        return 200 to file.readBytes()
    }

    private fun HttpExchange.handle(method: String, answer: () -> Pair<Int, ByteArray>) {
        val (code, bytes) = if (requestMethod != method) 405 to error("use $method") else answer()
        if (!responseHeaders.containsKey("Content-Type")) responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(code, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        responseBody.use { it.write(bytes) }
    }

    private fun HttpExchange.jsonBody(): JsonObject? = try {
        JsonParser.parseString(requestBody.readBytes().toString(Charsets.UTF_8)).takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: Exception) {
        null
    }

    private fun data(value: Boolean) = JsonObject().apply { addProperty("data", value) }.bytes()
    private fun error(message: String) = JsonObject().apply { addProperty("error", message) }.bytes()
    private fun JsonObject.bytes() = toString().toByteArray(Charsets.UTF_8)

    override fun close() = server.stop(0)
}
