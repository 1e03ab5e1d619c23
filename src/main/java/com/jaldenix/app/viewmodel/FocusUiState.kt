/*
 * Holds one immutable snapshot of the focus timer: the session, the run, pause, break and
 * completion flags, and remaining and total time in milliseconds.
 */
package com.jaldenix.app.viewmodel

import com.jaldenix.app.data.database.entity.StudySession

/**
 * Defaults mean no session, every flag false and both times zero.
 */
data class FocusUiState(
    val session: StudySession? = null,
    val isRunning: Boolean = false,
    val isPaused: Boolean = false,
    val isComplete: Boolean = false,
    val isBreak: Boolean = false,
    val timeRemainingMs: Long = 0,
    val totalTimeMs: Long = 0,
    val showCancelDialog: Boolean = false,
    val isCustomFocus: Boolean = false
)
