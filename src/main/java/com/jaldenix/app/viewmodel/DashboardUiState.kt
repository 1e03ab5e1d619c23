/*
 * Holds one immutable snapshot of the dashboard screen: user, sessions, streak, today's counts and
 * progress, and the inputs of a stepped freeze dialog.
 */
package com.jaldenix.app.viewmodel

import com.jaldenix.app.data.database.entity.StreakData
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.database.entity.User

/**
 * Defaults form the first frame: isLoading starts true, counts are zero, and the freeze flow
 * starts at step 1 with empty inputs and no error.
 */
data class DashboardUiState(
    val user: User? = null,
    val currentSession: StudySession? = null,
    val sessions: List<StudySession> = emptyList(),
    val streakData: StreakData? = null,
    val dailyProgress: Float = 0f,
    val totalSessionsToday: Int = 0,
    val completedSessionsToday: Int = 0,
    val motivationIndex: Int = 0,
    val isLoading: Boolean = true,
    val showFreezeDialog: Boolean = false,
    val freezeStep: Int = 1,
    val freezePhoneNumber: String = "",
    val freezeConfirmationCode: String = "",
    val isFreezeLoading: Boolean = false,
    val freezePaymentStatus: String = "",
    val freezeError: String? = null
)
