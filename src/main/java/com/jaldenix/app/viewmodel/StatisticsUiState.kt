/*
 * Holds everything a statistics screen renders as one immutable value. isLoading starts true, so a
 * freshly built instance stands for the not-yet-loaded state.
 */
package com.jaldenix.app.viewmodel

import com.jaldenix.app.data.database.dao.SubjectStudyTime

data class StatisticsUiState(
    val weeklyMinutes: Int = 0,
    val weeklyHours: Float = 0f,
    val totalSessions: Int = 0,
    val currentStreak: Int = 0,
    val longestStreak: Int = 0,
    val mostStudiedSubject: String = "",
    val subjectBreakdown: List<SubjectStudyTime> = emptyList(),
    val dailyMinutes: List<Pair<String, Int>> = emptyList(),
    val isThisWeek: Boolean = true,
    val isLoading: Boolean = true
)
