// Stand-in for the AI chat-completions service that com.jaldenix.app.data.ai.AiService calls, which
// cannot be had here. A small HTTP server on the loopback address (a free port) answers
// POST /v1/chat/completions, OpenAI style, with a reply made from the request's last user message.
// It knows no subjects or schedules and its replies hold no JSON array, so the callers' fallbacks
// run. It answers 401 when the request carries no bearer key in its Authorization header.
package com.jaldenix.app.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import org.json.JSONArray
import org.json.JSONObject

object AiStandInServer {

    private var baseUrl: String? = null

    /** Starts the server once and returns its base URL. */
    @Synchronized
    fun start(): String = baseUrl ?: run {
        val loopback = InetAddress.getLoopbackAddress()
        val server = HttpServer.create(InetSocketAddress(loopback, 0), 0)
        server.createContext("/v1/chat/completions") { answer(it) }
        // Started from a daemon thread, so the server's threads are daemons and never keep the JVM up.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
        URI("http", null, loopback.hostAddress, server.address.port, null, null, null).toString()
            .also { baseUrl = it }
    }

    private fun answer(exchange: HttpExchange) {
        try {
            val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
            when {
                exchange.requestMethod != "POST" -> send(exchange, 405, error("POST only"))
                !auth.startsWith("Bearer ") || auth.removePrefix("Bearer ").isBlank() ->
                    send(exchange, 401, error("missing API key"))
                else -> {
                    val request = JSONObject(exchange.requestBody.bufferedReader().readText())
                    val messages = request.getJSONArray("messages")
                    val question = (messages.length() - 1 downTo 0).map { messages.getJSONObject(it) }
                        .firstOrNull { it.optString("role") == "user" }?.optString("content").orEmpty()
                    val reply = "Stand-in reply: " + question.replace(Regex("\\s+"), " ").trim()
                        .replace('[', '(').replace(']', ')')
                    val message = JSONObject().put("role", "assistant").put("content", reply)
                    val choice = JSONObject().put("index", 0).put("message", message).put("finish_reason", "stop")
                    send(
                        exchange, 200,
                        JSONObject().put("object", "chat.completion").put("model", request.optString("model"))
                            .put("choices", JSONArray().put(choice)).toString()
                    )
                }
            }
        } catch (e: Exception) {
            send(exchange, 400, error(e.toString()))
        } finally {
            exchange.close()
        }
    }

    private fun error(message: String) = JSONObject().put("error", JSONObject().put("message", message)).toString()

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
