/*
 * Checks AiService over plain HTTP in three settings: the endpoint that baseUrl holds after
 * TestSupport.reset, a closed loopback port, and a local HttpServer that answers chat completions
 * with a fixed week. The closed-port test expects each call to return an empty or null result and
 * not throw. The last test runs ScheduleViewModel.suggestWithAi against the fixed week and checks
 * that each proposed session keeps its day. Each test that needs a different endpoint sets
 * AiService.baseUrl itself after the reset in setUp.
 */
package com.jaldenix.app

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldenix.app.data.ai.AiService
import com.jaldenix.app.data.ai.ChatMessage
import com.jaldenix.app.data.database.entity.Subject
import com.jaldenix.app.viewmodel.ScheduleViewModel
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AiServiceTest {

    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun chatReplyComesBackFromTheService() = runBlocking {
        val reply = AiService.chat(
            listOf(
                ChatMessage("user", "What is photosynthesis?"),
                ChatMessage("assistant", "A process in plants."),
                ChatMessage("user", "Which gas do plants release?")
            ),
            "en"
        )
        // The test passes only when the reply text includes the final user message. The reply is
        // also the failure message, and the !! throws if chat returned null.
        assertTrue(reply, reply!!.contains("Which gas do plants release?"))
    }

    @Test
    fun nothingListeningGivesEmptySubjectsAndNullReplies() = runBlocking {
        val loopback = InetAddress.getLoopbackAddress()
        // A port that was free a moment ago and now has nothing listening on it.
        val port = ServerSocket(0, 1, loopback).use { it.localPort }
        // The multi-part URI constructor puts brackets around an IPv6 loopback literal, which
        // plain string concatenation would not do.
        AiService.baseUrl = URI("http", null, loopback.hostAddress, port, null, null, null).toString()

        assertTrue(AiService.getSubjectsForSchool("primary", "general", 3, "en").isEmpty())
        assertNull(AiService.generateSchedule("primary", "general", 3, listOf("Math"), 7, 14, 25, "evening", "en"))
        assertNull(AiService.chat(listOf(ChatMessage("user", "Hello"))))
    }

    @Test
    fun aiWeekKeepsEachSessionOnItsDay() {
        // The two sessions fall on days 2 and 5, and the final assertion expects exactly these
        // pairs back.
        val week = """[{"subject": "Math", "dayOfWeek": 2, "startHour": 16}, {"subject": "Art", "dayOfWeek": 5, "startHour": 17}]"""
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The handler ignores the request and wraps the week as choices[0].message.content, the
        // chat-completions response shape.
        server.createContext("/v1/chat/completions") { exchange ->
            val message = JSONObject().put("role", "assistant").put("content", week)
            val body = JSONObject().put("choices", JSONArray().put(JSONObject().put("message", message))).toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // hostString gives the literal loopback address without a reverse name lookup.
            AiService.baseUrl = "http://${server.address.hostString}:${server.address.port}"
            val id = TestSupport.onboarded()
            // The subjects are tied to the onboarded user's id.
            runBlocking { TestSupport.db().subjectDao().insertSubjects(listOf(Subject(name = "Math", userId = id), Subject(name = "Art", userId = id))) }
            val viewModel = ScheduleViewModel(TestSupport.app)
            viewModel.suggestWithAi()
            // suggestWithAi finishes asynchronously. The loop idles the main looper so work posted
            // there can run, and it gives up after 10 s, leaving the assertion to report whatever
            // state was reached.
            val deadline = System.currentTimeMillis() + 10_000
            while (viewModel.uiState.value.aiStatus != "success" && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(listOf("Math" to 2, "Art" to 5), viewModel.uiState.value.proposedSessions.map { it.subjectName to it.dayOfWeek })
        } finally {
            // stop(0) releases the port even when an assertion above fails.
            server.stop(0)
        }
    }
}
