package com.jaldenix.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldenix.app.data.ai.AiService
import com.jaldenix.app.data.ai.ChatMessage
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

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
        assertTrue(reply, reply!!.contains("Which gas do plants release?"))
    }

    @Test
    fun nothingListeningGivesEmptySubjectsAndNullReplies() = runBlocking {
        val loopback = InetAddress.getLoopbackAddress()
        // A port that was free a moment ago and now has nothing listening on it.
        val port = ServerSocket(0, 1, loopback).use { it.localPort }
        AiService.baseUrl = URI("http", null, loopback.hostAddress, port, null, null, null).toString()

        assertTrue(AiService.getSubjectsForSchool("primary", "general", 3, "en").isEmpty())
        assertNull(AiService.generateSchedule("primary", "general", 3, listOf("Math"), 7, 14, 25, "evening", "en"))
        assertNull(AiService.chat(listOf(ChatMessage("user", "Hello"))))
    }
}
