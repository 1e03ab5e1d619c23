package com.jaldenix.app.data.ai

/**
 * Represents a single message in a chat conversation with the AI.
 */
data class ChatMessage(
    val role: String,
    val content: String,
    val timestamp: Long = System.currentTimeMillis()
)
