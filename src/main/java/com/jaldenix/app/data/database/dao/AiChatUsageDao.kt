/*
 * Reads and writes the per-user AI chat question counter row. The userId parameters default to 1.
 * getUsage returns a Flow that emits again when the table changes, and getUsageSync reads the row
 * once. The increment and reset are SQL updates, so insertUsage must create the row before either
 * one changes anything.
 */
package com.jaldenix.app.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.jaldenix.app.data.database.entity.AiChatUsage
import kotlinx.coroutines.flow.Flow

@Dao
interface AiChatUsageDao {
    @Query("SELECT * FROM ai_chat_usage WHERE userId = :userId LIMIT 1")
    fun getUsage(userId: Long = 1): Flow<AiChatUsage?>

    @Query("SELECT * FROM ai_chat_usage WHERE userId = :userId LIMIT 1")
    suspend fun getUsageSync(userId: Long = 1): AiChatUsage?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsage(usage: AiChatUsage): Long

    @Update
    suspend fun updateUsage(usage: AiChatUsage)

    /**
     * Changes nothing when no row exists for userId.
     */
    @Query("UPDATE ai_chat_usage SET questionCount = questionCount + 1 WHERE userId = :userId")
    suspend fun incrementQuestionCount(userId: Long = 1)

    /**
     * Sets the count to zero and stores resetDate, which defaults to the epoch millis at the time
     * of the call.
     */
    @Query("UPDATE ai_chat_usage SET questionCount = 0, lastResetDate = :resetDate WHERE userId = :userId")
    suspend fun resetQuestionCount(userId: Long = 1, resetDate: Long = System.currentTimeMillis())

    @Query("DELETE FROM ai_chat_usage")
    suspend fun deleteAll()
}
