/*
 * Stores one streak row per user, with userId defaulting to 1. The Flow read emits again on every
 * change and the suspend read is a single lookup. Inserts replace a row whose key already exists.
 */
package com.jaldenix.app.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.jaldenix.app.data.database.entity.StreakData
import kotlinx.coroutines.flow.Flow

@Dao
interface StreakDao {
    @Query("SELECT * FROM streak_data WHERE userId = :userId LIMIT 1")
    fun getStreak(userId: Long = 1): Flow<StreakData?>

    @Query("SELECT * FROM streak_data WHERE userId = :userId LIMIT 1")
    suspend fun getStreakSync(userId: Long = 1): StreakData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStreak(streak: StreakData): Long

    /**
     * Matches the row by primary key and changes nothing when no such row exists.
     */
    @Update
    suspend fun updateStreak(streak: StreakData)

    @Query("DELETE FROM streak_data")
    suspend fun deleteAll()
}
