/*
 * Holds the state of the weekly study schedule screen and turns user actions into database writes
 * and state changes. An endless collection of all sessions keeps the sessions grouped by day, so
 * inserts, updates and deletes show up on their own through that flow. A schedule suggestion is
 * fetched from AiService, or built by ScheduleGenerator when the AI yields nothing usable. It is
 * held only as proposedSessions until acceptProposedSessions writes it or rejectProposedSessions
 * drops it.
 */
package com.jaldenix.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldenix.app.data.ai.AiService
import com.jaldenix.app.data.database.AppDatabase
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.repository.StudySessionRepository
import com.jaldenix.app.data.repository.SubjectRepository
import com.jaldenix.app.data.repository.UserRepository
import com.jaldenix.app.util.LocaleHelper
import com.jaldenix.app.util.ScheduleGenerator
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray

class ScheduleViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    private val userRepo = UserRepository(db.userDao())
    private val subjectRepo = SubjectRepository(db.subjectDao())
    private val sessionRepo = StudySessionRepository(db.studySessionDao())

    /**
     * Every update copies the current value, so fields not named in a copy keep their earlier
     * values.
     */
    private val _uiState = MutableStateFlow(ScheduleUiState())
    val uiState: StateFlow<ScheduleUiState> = _uiState.asStateFlow()

    init { loadSchedule() }

    fun loadSchedule() {
        viewModelScope.launch {
            // Collecting keeps this coroutine running for the ViewModel's lifetime. Every database
            // change re-emits and regroups the sessions by day; only the first sets selectedDay to
            // today, so the day the user picked stays selected.
            var first = true
            sessionRepo.getAllSessions().collect { sessions ->
                val scheduleMap = sessions.groupBy { it.dayOfWeek }
                val calendar = Calendar.getInstance()
                // Monday = 1 ... Saturday = 6, Sunday = 7
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                // Calendar counts Sunday as 1 and Monday as 2, so Wednesday (4) becomes 3 and
                // Sunday (1) becomes 7.
                val todayDow = if (dayOfWeek != Calendar.SUNDAY) dayOfWeek - 1 else 7
                _uiState.value = _uiState.value.copy(
                    sessions = scheduleMap,
                    selectedDay = if (first) todayDow else _uiState.value.selectedDay,
                    isLoading = false,
                    isEmpty = sessions.isEmpty()
                )
                first = false
            }
        }
    }

    fun selectDay(day: Int) {
        _uiState.value = _uiState.value.copy(selectedDay = day)
    }

    /**
     * Clearing editingSession makes the dialog open for a new session, while showEditDialog sets
     * it to the session being edited.
     */
    fun showAddDialog() { _uiState.value = _uiState.value.copy(showAddDialog = true, editingSession = null) }
    fun showEditDialog(session: StudySession) { _uiState.value = _uiState.value.copy(showAddDialog = true, editingSession = session) }
    fun dismissDialog() { _uiState.value = _uiState.value.copy(showAddDialog = false, editingSession = null) }

    /**
     * The dialog closes only after the insert finishes, and the new session reaches the list
     * through the flow collected in loadSchedule.
     */
    fun addSession(session: StudySession) {
        viewModelScope.launch {
            sessionRepo.insertSession(session)
            _uiState.value = _uiState.value.copy(showAddDialog = false)
        }
    }

    fun updateSession(session: StudySession) {
        viewModelScope.launch {
            sessionRepo.updateSession(session)
            _uiState.value = _uiState.value.copy(showAddDialog = false, editingSession = null)
        }
    }

    fun deleteSession(session: StudySession) {
        viewModelScope.launch { sessionRepo.deleteSession(session) }
    }

    /**
     * aiStatus moves from "loading" to "success" or "fallback". It returns to "" when there is no
     * user or no subject, and then nothing is proposed.
     */
    fun suggestWithAi() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, aiStatus = "loading")
            val user = userRepo.getUserSync()
                ?: return@launch run { _uiState.value = _uiState.value.copy(isLoading = false, aiStatus = "") }
            val subjects = subjectRepo.getSubjectsSync()
            if (subjects.isEmpty()) {
                _uiState.value = _uiState.value.copy(isLoading = false, aiStatus = "")
                return@launch
            }

            var sessions: List<StudySession> = emptyList()
            try {
                // An empty language setting falls back to "ar".
                val lang = LocaleHelper.getLanguage(getApplication())
                val aiResponse = AiService.generateSchedule(
                    educationStage = user.educationStage, schoolType = user.schoolType,
                    gradeYear = user.gradeYear, subjects = subjects.map { it.name },
                    schoolStartHour = user.schoolStartHour, schoolEndHour = user.schoolEndHour,
                    preferredSessionMinutes = user.preferredSessionMinutes,
                    preferredStudyTime = user.preferredStudyTime, language = lang.ifEmpty { "ar" }
                )
                // A null reply, or any exception from the call or the parse, leaves sessions
                // empty, which sends control to the local generator below.
                if (aiResponse != null) sessions = parseAiSchedule(aiResponse)
            } catch (_: Exception) {}

            // fromAi is true only when the parse produced at least one session.
            val fromAi = sessions.isNotEmpty()
            if (!fromAi) {
                val config = ScheduleGenerator.ScheduleConfig(user, subjects)
                sessions = ScheduleGenerator.generateWeeklySchedule(config)
            }

            _uiState.value = _uiState.value.copy(
                isLoading = false,
                aiStatus = if (fromAi) "success" else "fallback",
                proposedSessions = sessions
            )
        }
    }

    /**
     * Incomplete sessions are deleted before the proposal is inserted, so the proposal takes their
     * place. If the proposal is empty, nothing is deleted and only the state is cleared.
     */
    fun acceptProposedSessions() {
        viewModelScope.launch {
            val proposed = _uiState.value.proposedSessions
            if (proposed.isNotEmpty()) {
                sessionRepo.deleteIncomplete()
                sessionRepo.insertSessions(proposed)
            }
            _uiState.value = _uiState.value.copy(proposedSessions = emptyList(), aiStatus = "")
        }
    }

    /**
     * Only the pending proposal is dropped, and the database is left as it is.
     */
    fun rejectProposedSessions() {
        _uiState.value = _uiState.value.copy(proposedSessions = emptyList(), aiStatus = "")
    }

    private fun parseAiSchedule(aiText: String): List<StudySession> {
        return try {
            // A fenced reply such as "```json" + newline + "[...]" + newline + "```" is reduced to
            // "[...]". The "```json" prefix is removed before the bare "```" prefix, so both fence
            // styles are handled.
            val clean = aiText.trim().removePrefix("```json").removePrefix("```").removeSuffix("```").trim()
            // The outermost brackets are taken, so prose around the array is ignored. For example,
            // "Here: [{...}] done" gives "[{...}]". A reply with no '[' before a later ']' gives
            // an empty list.
            val start = clean.indexOf('['); val end = clean.lastIndexOf(']')
            if (start < 0 || end <= start) return emptyList()
            // A malformed array or an element that is not an object throws. The catch below then
            // discards the whole reply, not only the bad element.
            val arr = JSONArray(clean.substring(start, end + 1))
            (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                // Missing fields take defaults: empty subject, Monday, 15:00 start, 25 minutes,
                // type "study".
                StudySession(
                    subjectName = obj.optString("subject", ""), dayOfWeek = obj.optInt("dayOfWeek", 1),
                    startHour = obj.optInt("startHour", 15), startMinute = obj.optInt("startMinute", 0),
                    durationMinutes = obj.optInt("duration", 25), sessionType = obj.optString("type", "study"),
                    scheduledDate = System.currentTimeMillis()
                )
            }
        } catch (_: Exception) { emptyList() }
    }
}
