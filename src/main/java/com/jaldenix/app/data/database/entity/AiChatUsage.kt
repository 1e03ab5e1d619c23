/*
 * Defines the Room row that keeps a question count together with the time it was last reset.
 */
package com.jaldenix.app.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A zero id lets Room assign a new key on insert, and lastResetDate defaults to the creation time
 * in epoch milliseconds.
 */
@Entity(tableName = "ai_chat_usage")
data class AiChatUsage(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: Long = 1,
    val questionCount: Int = 0,
    val lastResetDate: Long = System.currentTimeMillis()
)
