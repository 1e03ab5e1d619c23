/*
 * Defines the Room row holding the current and longest streak counts, the last study date and the
 * available freezes.
 */
package com.jaldenix.app.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New rows start with both streak counts and the freeze count at zero, and with lastStudyDate
 * null.
 */
@Entity(tableName = "streak_data")
data class StreakData(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: Long = 1,
    val currentStreak: Int = 0,
    val longestStreak: Int = 0,
    val lastStudyDate: Long? = null,
    val availableFreezes: Int = 0
)
