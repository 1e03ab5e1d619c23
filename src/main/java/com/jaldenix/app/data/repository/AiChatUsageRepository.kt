/*
 * Wraps the AI chat usage DAO, mostly passing calls straight through, and adds a free-question
 * quota check. Every method defaults to user 1.
 */
package com.jaldenix.app.data.repository

import com.jaldenix.app.data.database.dao.AiChatUsageDao
import com.jaldenix.app.data.database.entity.AiChatUsage
import kotlinx.coroutines.flow.Flow

class AiChatUsageRepository(private val dao: AiChatUsageDao) {

    fun getUsage(userId: Long = 1): Flow<AiChatUsage?> =
        dao.getUsage(userId)

    suspend fun getUsageSync(userId: Long = 1): AiChatUsage? =
        dao.getUsageSync(userId)

    suspend fun incrementQuestionCount(userId: Long = 1) {
        dao.incrementQuestionCount(userId)
    }

    suspend fun resetQuestionCount(userId: Long = 1) {
        dao.resetQuestionCount(userId)
    }

    // Returns the number of free questions left, creating or resetting the usage record as needed.
    suspend fun canAskQuestion(userId: Long = 1): Int {
        // With no usage record yet, one is inserted with AiChatUsage defaults and the full limit
        // of 25 is returned.
        val usage = getUsageSync(userId) ?: run {
            dao.insertUsage(AiChatUsage(userId = userId))
            return FREE_QUESTION_LIMIT
        }

        val now = System.currentTimeMillis()
        // After 30 days (2,592,000,000 ms) since lastResetDate, the count is cleared and 25 is
        // returned.
        if (now - usage.lastResetDate >= RESET_PERIOD_MS) {
            dao.resetQuestionCount(userId)
            return FREE_QUESTION_LIMIT
        }

        // Within the period, the remainder is 25 minus the stored count; for example, 10 questions
        // asked leaves 15.
        return FREE_QUESTION_LIMIT - usage.questionCount
    }

    companion object {
        const val FREE_QUESTION_LIMIT = 25
        const val RESET_PERIOD_MS = 30L * 24 * 60 * 60 * 1000
    }

    suspend fun deleteAll() {
        dao.deleteAll()
    }
}
