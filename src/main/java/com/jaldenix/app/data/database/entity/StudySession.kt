/*
 * Defines the Room row for one scheduled session of a subject, with its weekday, start time,
 * length and completion state.
 */
package com.jaldenix.app.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * By default a row is an unfinished 25-minute "study" session starting at 00:00, with completedAt
 * null and scheduledDate set to the creation time.
 */
@Entity(tableName = "study_sessions")
data class StudySession(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val subjectId: Long = 0,
    val subjectName: String = "",
    val dayOfWeek: Int = 1,
    val startHour: Int = 0,
    val startMinute: Int = 0,
    val durationMinutes: Int = 25,
    val sessionType: String = "study",
    val isCompleted: Boolean = false,
    val completedAt: Long? = null,
    val scheduledDate: Long = System.currentTimeMillis()
)
