/*
 * Runs a timed focus or study session and publishes its progress as a FocusUiState StateFlow for
 * the UI. Starting a session fills the state, starts FocusLockService and drives a single
 * CountDownTimer whose ticks update the remaining time. When the timer finishes, completeSession
 * stops the lock service and, for stored sessions, marks the session completed, updates the streak
 * for study sessions and schedules a break notification. Pause, resume and cancel all act on the
 * same timer and state, and cancel resets the state to its defaults.
 */
package com.jaldenix.app.viewmodel

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldenix.app.data.database.AppDatabase
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.repository.StreakRepository
import com.jaldenix.app.data.repository.StudySessionRepository
import com.jaldenix.app.data.repository.SubjectRepository
import com.jaldenix.app.service.FocusLockService
import com.jaldenix.app.worker.NotificationWorker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FocusViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    private val sessionRepo = StudySessionRepository(db.studySessionDao())
    private val streakRepo = StreakRepository(db.streakDao())
    private val subjectRepo = SubjectRepository(db.subjectDao())

    private val _uiState = MutableStateFlow(FocusUiState())
    val uiState: StateFlow<FocusUiState> = _uiState.asStateFlow()

    private var countDownTimer: CountDownTimer? = null

    fun loadAndStartSession(sessionId: Long) {
        // The lookup runs in viewModelScope; if no session has this id, nothing starts and the
        // state is left unchanged.
        viewModelScope.launch {
            val session = sessionRepo.getSessionById(sessionId)
            if (session != null) {
                startSession(session)
            }
        }
    }

    fun startCustomFocus(durationMinutes: Int) {
        // For example, 25 minutes becomes 25 * 60 * 1000L = 1,500,000 ms.
        val totalMs = durationMinutes * 60 * 1000L
        // This session is never written through sessionRepo, and no end notification is scheduled
        // for it, unlike in startSession.
        val fakeSession = StudySession(
            subjectName = "وضع التركيز",
            durationMinutes = durationMinutes,
            sessionType = "study"
        )
        _uiState.value = FocusUiState(
            isRunning = true,
            session = fakeSession,
            isBreak = false,
            timeRemainingMs = totalMs,
            totalTimeMs = totalMs,
            isCustomFocus = true
        )
        FocusLockService.start(getApplication(), durationMinutes, "وضع التركيز الحر")
        startTimer(totalMs)
    }

    fun startSession(session: StudySession) {
        // The same conversion as in startCustomFocus: 50 minutes gives 3,000,000 ms, used both as
        // the timer length and as totalTimeMs.
        val totalMs = session.durationMinutes * 60 * 1000L
        // isBreak is true for any sessionType other than "study".
        _uiState.value = FocusUiState(
            isRunning = true,
            session = session,
            timeRemainingMs = totalMs,
            totalTimeMs = totalMs,
            isBreak = session.sessionType != "study"
        )

        // Start foreground lock service
        FocusLockService.start(
            getApplication(),
            session.durationMinutes,
            session.subjectName.ifEmpty { "Focus Mode" }
        )

        // Schedule session end notification
        NotificationWorker.scheduleSessionEnd(getApplication(), session.durationMinutes)

        // Start countdown
        startTimer(totalMs)
    }

    private fun startTimer(durationMs: Long) {
        // Cancelling the old timer first keeps only one timer ticking, so completeSession cannot
        // be triggered twice by overlapping timers.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(durationMs, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // copy keeps every other field, so only the remaining time changes on each
                // one-second tick.
                _uiState.value = _uiState.value.copy(timeRemainingMs = millisUntilFinished)
            }

            override fun onFinish() {
                completeSession()
            }
        }.start()
    }

    fun pauseSession() {
        // The last ticked timeRemainingMs stays in the state, and resumeSession restarts the
        // countdown from that value.
        countDownTimer?.cancel()
        _uiState.value = _uiState.value.copy(isRunning = false, isPaused = true)
    }

    fun resumeSession() {
        _uiState.value = _uiState.value.copy(isRunning = true, isPaused = false)
        startTimer(_uiState.value.timeRemainingMs)
    }

    fun showCancelDialog() {
        _uiState.value = _uiState.value.copy(showCancelDialog = true)
    }

    fun dismissCancelDialog() {
        _uiState.value = _uiState.value.copy(showCancelDialog = false)
    }

    fun cancelSession() {
        countDownTimer?.cancel()
        FocusLockService.stop(getApplication())
        NotificationWorker.cancelSessionEnd(getApplication())
        // Resetting to defaults clears session, so completeSession would return early if reached
        // afterwards.
        _uiState.value = FocusUiState()
    }

    private fun completeSession() {
        val state = _uiState.value
        // With no session in the state there is nothing to complete, and the lock service is left
        // as it is.
        val session = state.session ?: return
        FocusLockService.stop(getApplication())

        // وضع التركيز الحر: لا يُحفظ ولا يُحدّث السلسلة
        if (state.isCustomFocus) {
            _uiState.value = state.copy(isRunning = false, isComplete = true, timeRemainingMs = 0)
            return
        }

        // The UI is marked complete only after the repository update and the streak update have
        // finished, because these calls run in order inside the coroutine.
        viewModelScope.launch {
            // Mark session as completed
            sessionRepo.updateSession(
                session.copy(
                    isCompleted = true,
                    completedAt = System.currentTimeMillis()
                )
            )

            // Update streak
            if (session.sessionType == "study") {
                streakRepo.updateStreakOnSessionComplete()
            }

            _uiState.value = state.copy(isRunning = false, isComplete = true, timeRemainingMs = 0)

            // Schedule break notification if study session
            if (session.sessionType == "study") {
                NotificationWorker.scheduleBreakEnd(getApplication(), 5L)
            }
        }
    }

    override fun onCleared() {
        // Cancelling here stops onTick and onFinish from firing after the ViewModel is cleared.
        super.onCleared()
        countDownTimer?.cancel()
    }
}
