/*
 * Immutable schedule-screen state: study sessions grouped under integer keys, plus the selected
 * day, loading, AI status, dialog and editing fields.
 */
package com.jaldenix.app.viewmodel

import com.jaldenix.app.data.database.entity.StudySession

/**
 * isEmpty is stored rather than derived from sessions, so any update must set both together.
 */
data class ScheduleUiState(
    val sessions: Map<Int, List<StudySession>> = emptyMap(),
    val selectedDay: Int = 1,
    val isLoading: Boolean = false,
    val isEmpty: Boolean = true,
    val aiStatus: String = "",
    val proposedSessions: List<StudySession> = emptyList(),
    val showAddDialog: Boolean = false,
    val editingSession: StudySession? = null
)
