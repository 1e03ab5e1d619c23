/*
 * Loads study statistics for either the current week or all time and publishes them as one
 * immutable state object through uiState. Construction starts a weekly load. Each loadStats call
 * first marks the state as loading for the chosen range. It then reads session totals, completed
 * sessions, per-subject time and the streak record, and replaces the state with a single copy
 * holding the results.
 */
package com.jaldenix.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldenix.app.data.database.AppDatabase
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.repository.StreakRepository
import com.jaldenix.app.data.repository.StudySessionRepository
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StatisticsViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    private val sessionRepo = StudySessionRepository(db.studySessionDao())
    private val streakRepo = StreakRepository(db.streakDao())

    private val _uiState = MutableStateFlow(StatisticsUiState())
    val uiState: StateFlow<StatisticsUiState> = _uiState.asStateFlow()

    init {
        // The first load covers the current week, so the screen opens on the weekly view.
        loadStats(thisWeek = true)
    }

    fun loadStats(thisWeek: Boolean) {
        viewModelScope.launch {
            // isThisWeek is set before loading so the chosen view shows at once.
            _uiState.value = _uiState.value.copy(isLoading = true, isThisWeek = thisWeek)

            val cal = Calendar.getInstance()
            // With Monday as first day, setting DAY_OF_WEEK moves back to this week's Monday,
            // never forward; on a Sunday it goes back six days, then the time is zeroed to local
            // midnight.
            val sinceTimestamp: Long = if (thisWeek) {
                // Weeks start on Monday regardless of locale
                cal.firstDayOfWeek = Calendar.MONDAY
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
                cal.timeInMillis
            } else {
                // All time
                0L
            }

            val totalStudyMinutes = sessionRepo.getTotalStudyMinutesSince(sinceTimestamp)
            // This list feeds both totalSessions, which counts every completed session, and the
            // daily chart, which counts only "study" sessions.
            val completedSessions = sessionRepo.getCompletedSessionsSinceSync(sinceTimestamp)
            val subjectBreakdown = sessionRepo.getSubjectStudyTimeSince(sinceTimestamp)
            // The streak record may be absent, in which case both streak values fall back to 0
            // below.
            val streak = streakRepo.getStreakSync()

            // Calculate daily breakdown by weekday
            val dailyBreakdown = calculateDailyMinutes(completedSessions)

            // The weekly fields hold the chosen range's total even in all-time mode, so 90 minutes
            // gives 1.5 hours. With no subjects, mostStudiedSubject is empty, and on a tie the
            // first maximum wins.
            _uiState.value = _uiState.value.copy(
                weeklyMinutes = totalStudyMinutes,
                weeklyHours = totalStudyMinutes / 60f,
                totalSessions = completedSessions.size,
                currentStreak = streak?.currentStreak ?: 0,
                longestStreak = streak?.longestStreak ?: 0,
                mostStudiedSubject = subjectBreakdown.maxByOrNull { it.total }?.subjectName ?: "",
                subjectBreakdown = subjectBreakdown,
                dailyMinutes = dailyBreakdown,
                isThisWeek = thisWeek,
                isLoading = false
            )
        }
    }

    /**
     * Sums minutes per dayOfWeek, read as 1 for Monday through 7 for Sunday; sessions of 25 and 30
     * on day 2 give ("Tue", 55).
     */
    private fun calculateDailyMinutes(sessions: List<StudySession>): List<Pair<String, Int>> {
        val dayNames = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
        val daily = mutableMapOf<Int, Int>()

        sessions.forEach { session ->
            if (session.sessionType == "study") {
                val day = session.dayOfWeek
                daily[day] = (daily[day] ?: 0) + session.durationMinutes
            }
        }

        // Always returns seven pairs in Monday-to-Sunday order; days without sessions get 0 and
        // keys outside 1..7 are dropped.
        return (1..7).map { day -> dayNames[day - 1] to (daily[day] ?: 0) }
    }
}
