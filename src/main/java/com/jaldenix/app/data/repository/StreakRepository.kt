/*
 * Keeps one user's study streak in a single stored row, defaulting to user 1. Each write helper
 * loads the current row with getStreakSync, builds a changed copy, then inserts or updates it. Day
 * boundaries come from today's local midnight and a fixed 24-hour step back from it.
 * checkAndResetStreak is what spends freezes or zeroes a lapsed streak.
 */
package com.jaldenix.app.data.repository

import com.jaldenix.app.data.database.dao.StreakDao
import com.jaldenix.app.data.database.entity.StreakData
import java.util.Calendar
import kotlinx.coroutines.flow.Flow

class StreakRepository(private val streakDao: StreakDao) {

    fun getStreak(userId: Long = 1): Flow<StreakData?> =
        streakDao.getStreak(userId)

    suspend fun getStreakSync(userId: Long = 1): StreakData? =
        streakDao.getStreakSync(userId)

    suspend fun insertStreak(streak: StreakData) = streakDao.insertStreak(streak)

    suspend fun updateStreak(streak: StreakData) = streakDao.updateStreak(streak)

    suspend fun deleteAll() = streakDao.deleteAll()

    suspend fun updateStreakOnSessionComplete() {
        val current = getStreakSync() ?: StreakData()
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        val lastDate = current.lastStudyDate ?: 0L
        val yesterday = today - (24 * 60 * 60 * 1000)

        // lastStudyDate holds the real session time, so it is compared against midnights. For
        // example, a session at 22:00 yesterday gives current + 1, while one from two days ago
        // falls through to 1.
        val newCurrentStreak = when {
            lastDate >= today -> current.currentStreak // Already studied today
            lastDate >= yesterday -> current.currentStreak + 1 // Consecutive day
            else -> 1 // Streak broken, start fresh
        }

        val updated = current.copy(
            currentStreak = newCurrentStreak,
            longestStreak = maxOf(newCurrentStreak, current.longestStreak),
            lastStudyDate = System.currentTimeMillis()
        )

        // An id of 0 is treated as not yet saved, so it goes through insert; any other id is
        // updated in place, and addFreeze makes the same choice.
        if (current.id == 0L) {
            insertStreak(updated)
        } else {
            updateStreak(updated)
        }
    }

    suspend fun checkAndResetStreak() {
        val current = getStreakSync() ?: return
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val yesterday = today - (24 * 60 * 60 * 1000)

        val lastDate = current.lastStudyDate ?: 0L

        // Check if streak should be broken
        if (lastDate > 0 && lastDate < yesterday && current.currentStreak > 0) {
            // Use streak freeze if available
            // Rounded up, since stored times are rarely midnight: a session late two days ago
            // still leaves yesterday missed.
            val daysMissed = ((yesterday - lastDate + (24 * 60 * 60 * 1000) - 1) / (24 * 60 * 60 * 1000)).toInt()
            // Freezes are spent only when they cover every missed day. For example, a last session
            // at noon two days ago is 12 hours before yesterday's midnight, which rounds up to 1
            // day and costs one freeze.
            if (daysMissed > 0 && current.availableFreezes >= daysMissed) {
                // Setting lastStudyDate to yesterday's midnight makes the next session count as
                // consecutive. It also keeps a second call today from charging again, because
                // lastDate is no longer below yesterday.
                val updated = current.copy(
                    availableFreezes = current.availableFreezes - daysMissed,
                    lastStudyDate = yesterday
                )
                updateStreak(updated)
            } else {
                // Streak broken
                val updated = current.copy(currentStreak = 0)
                // Once currentStreak is 0, later calls skip this block.
                updateStreak(updated)
            }
        }
    }

    suspend fun addFreeze(count: Int = 1) {
        val current = getStreakSync() ?: StreakData()
        val updated = current.copy(availableFreezes = current.availableFreezes + count)
        if (current.id == 0L) {
            insertStreak(updated)
        } else {
            updateStreak(updated)
        }
    }
}
