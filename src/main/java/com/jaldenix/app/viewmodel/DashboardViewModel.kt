/*
 * Drives the dashboard screen and a paid streak-freeze dialog through one StateFlow of
 * DashboardUiState. Construction resets a lapsed streak and starts loadDashboard, which merges the
 * user, today's sessions and the streak, and on each emission recomputes progress and schedules
 * session notifications. The freeze flow runs through steps 1 to 3: openFreezeDialog resets its
 * fields, goToFreezeStep2 checks the phone number, and submitFreezePayment writes a request
 * document to Firestore and then watches it until its status reads approved or rejected. One
 * listener registration is shared by closeFreezeDialog, the status handler and onCleared, and each
 * of them removes it.
 */
package com.jaldenix.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.jaldenix.app.data.database.AppDatabase
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.repository.StreakRepository
import com.jaldenix.app.data.repository.StudySessionRepository
import com.jaldenix.app.data.repository.SubjectRepository
import com.jaldenix.app.data.repository.UserRepository
import com.jaldenix.app.worker.NotificationWorker
import java.util.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    private val userRepo = UserRepository(db.userDao())
    private val sessionRepo = StudySessionRepository(db.studySessionDao())
    private val streakRepo = StreakRepository(db.streakDao())
    private val subjectRepo = SubjectRepository(db.subjectDao())

    /**
     * Every update replaces the value with a copy, so fields not named in that update keep their
     * last values.
     */
    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    init {
        // Check if streak needs reset for missed days
        viewModelScope.launch {
            // The streak check runs in its own coroutine and is not awaited before loadDashboard
            // starts.
            streakRepo.checkAndResetStreak()
        }
        loadDashboard()
    }

    fun loadDashboard() {
        viewModelScope.launch {
            val today = Calendar.getInstance()
            // Maps Calendar's Sunday-first numbering (SUNDAY = 1, SATURDAY = 7) to Monday = 1
            // through Sunday = 7: Monday's 2 becomes 1 and Sunday's 1 becomes 7, which is the day
            // key passed to getSessionsByDay.
            val dayOfWeek = when (today.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> 7
                else -> today.get(Calendar.DAY_OF_WEEK) - 1
            }

            // combine emits once all three flows have emitted and again whenever any of them
            // emits; collect does not return while they stay open, so this coroutine lasts until
            // viewModelScope is cancelled.
            combine(
                userRepo.getUser(),
                sessionRepo.getSessionsByDay(dayOfWeek),
                streakRepo.getStreak()
            ) { user, sessions, streak ->
                Triple(user, sessions, streak)
            }.collect { (user, sessions, streak) ->
                val totalSessions = sessions.count { it.sessionType == "study" }
                val completedSessions = sessions.count { it.sessionType == "study" && it.isCompleted }
                // Only study sessions count: 2 completed out of 4 gives 0.5, and with no study
                // sessions progress is 0 so there is no division by zero.
                val progress = if (totalSessions > 0) completedSessions.toFloat() / totalSessions else 0f

                // Picks the first unfinished study session in the order the repository returns
                // them; it is null when all are done.
                val nextSession = sessions.firstOrNull {
                    it.sessionType == "study" && !it.isCompleted
                }

                // copy keeps the freeze dialog's fields: a data change (such as the granted freeze)
                // must not close it.
                _uiState.value = _uiState.value.copy(
                    user = user,
                    currentSession = nextSession,
                    sessions = sessions,
                    streakData = streak,
                    dailyProgress = progress,
                    totalSessionsToday = totalSessions,
                    completedSessionsToday = completedSessions,
                    motivationIndex = (System.currentTimeMillis() / 60000 % 8).toInt(),
                    isLoading = false
                )

                // Schedule notifications for upcoming sessions
                scheduleSessionNotifications(sessions)
            }
        }
    }

    private fun scheduleSessionNotifications(sessions: List<StudySession>) {
        val now = Calendar.getInstance()
        // Times are compared as minutes since midnight: a session at 14:30 seen at 14:00 gives 870
        // - 840 = 30.
        val currentMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)

        sessions.filter { it.sessionType == "study" && !it.isCompleted }.forEach { session ->
            val sessionStartMinutes = session.startHour * 60 + session.startMinute
            val minutesUntilSession = sessionStartMinutes - currentMinutes

            // Sessions that have started or passed are skipped; this method runs again on every
            // emission of the combined flow.
            if (minutesUntilSession > 0) {
                NotificationWorker.scheduleSessionStart(
                    getApplication(), session.subjectName, minutesUntilSession
                )
                // The reminder is set 5 minutes before the start, so 30 minutes away gives 25; a
                // session 5 or fewer minutes away gets only the start notification.
                if (minutesUntilSession > 5) {
                    NotificationWorker.scheduleSessionReminder(
                        getApplication(), session.subjectName, minutesUntilSession - 5
                    )
                }
            }
        }
    }

    fun isOnboardingComplete(): Flow<Boolean> {
        // A null user counts as not completed.
        return userRepo.getUser().map { it?.onboardingCompleted == true }
    }

    /**
     * Resets every freeze field so a reopened dialog starts at step 1 with no leftover input,
     * status or error.
     */
    fun openFreezeDialog() {
        _uiState.value = _uiState.value.copy(
            showFreezeDialog = true,
            freezeStep = 1,
            freezePhoneNumber = "",
            freezeConfirmationCode = "",
            isFreezeLoading = false,
            freezePaymentStatus = "",
            freezeError = null
        )
    }

    fun closeFreezeDialog() {
        _uiState.value = _uiState.value.copy(showFreezeDialog = false)
        // Stops watching a submitted request, so a later approval is not applied by this view
        // model.
        freezePaymentListener?.remove()
    }

    fun setFreezePhoneNumber(phone: String) {
        // Editing an input clears the error shown for it.
        _uiState.value = _uiState.value.copy(freezePhoneNumber = phone, freezeError = null)
    }

    fun setFreezeConfirmationCode(code: String) {
        _uiState.value = _uiState.value.copy(freezeConfirmationCode = code, freezeError = null)
    }

    fun goToFreezeStep2() {
        // Spaces and hyphens are stripped, and the rest must be 01 followed by nine digits,
        // optionally prefixed with +2; otherwise step 2 is not reached and an error is set.
        if (_uiState.value.freezePhoneNumber.trim().replace(" ", "").replace("-", "").let { cleaned ->
                !cleaned.matches(Regex("^(\\+2)?01[0-9]{9}$"))
            }) {
            _uiState.value = _uiState.value.copy(freezeError = "رقم الهاتف غير صحيح.")
            return
        }
        _uiState.value = _uiState.value.copy(freezeStep = 2, freezeError = null)
    }

    fun submitFreezePayment(userId: String) {
        // The snapshot taken here is the base of the loading update and the source of the
        // submitted phone and code.
        val state = _uiState.value
        if (state.freezeConfirmationCode.isBlank()) {
            _uiState.value = state.copy(freezeError = "أدخل كود التأكيد.")
            return
        }

        // isFreezeLoading stays true until the write's success or failure callback runs.
        _uiState.value = state.copy(isFreezeLoading = true, freezeError = null)

        val firestore = FirebaseFirestore.getInstance()
        val paymentData = hashMapOf(
            "userId" to userId,
            "phoneNumber" to state.freezePhoneNumber.trim(),
            "confirmationCode" to state.freezeConfirmationCode.trim(),
            "amount" to 10,
            "currency" to "EGP",
            "recipientNumber" to "+20 10 00000000",
            "status" to "pending",
            "requestedAt" to Timestamp.now(),
            "platform" to "vodafone_cash",
            "type" to "freeze"
        )

        // document() with no argument creates a new generated ID, so each submission makes a
        // separate request document.
        val docRef = firestore.collection("payment_requests").document()
        docRef.set(paymentData)
            .addOnSuccessListener {
                _uiState.value = _uiState.value.copy(
                    isFreezeLoading = false,
                    freezeStep = 3,
                    freezePaymentStatus = "pending"
                )
                // Watching starts only after the write succeeds, keyed by the new document's ID.
                listenForFreezeApproval(docRef.id)
            }
            .addOnFailureListener {
                _uiState.value = _uiState.value.copy(isFreezeLoading = false, freezeError = "فشل في إرسال الطلب.")
            }
    }

    /**
     * Holds the single active snapshot listener; it stays null until the first successful
     * submission.
     */
    private var freezePaymentListener: ListenerRegistration? = null

    private fun listenForFreezeApproval(docId: String) {
        val firestore = FirebaseFirestore.getInstance()
        // Drops any listener from an earlier submission, so only one request document is watched
        // at a time.
        freezePaymentListener?.remove()
        freezePaymentListener = firestore.collection("payment_requests").document(docId)
            .addSnapshotListener { snapshot, error ->
                if (error != null || snapshot == null) return@addSnapshotListener
                when (snapshot.getString("status")) {
                    "approved" -> {
                        // addFreeze suspends, so it runs in viewModelScope, and the status shows
                        // approved only after the freeze is added.
                        viewModelScope.launch {
                            streakRepo.addFreeze(1)
                            _uiState.value = _uiState.value.copy(freezePaymentStatus = "approved")
                        }
                        freezePaymentListener?.remove()
                    }
                    "rejected" -> {
                        _uiState.value = _uiState.value.copy(
                            freezePaymentStatus = "rejected",
                            freezeError = "تم رفض الدفع. تأكد من إرسال 10 جنيه."
                        )
                        freezePaymentListener?.remove()
                    }
                }
            }
    }

    override fun onCleared() {
        super.onCleared()
        // Keeps the Firestore listener from outliving the view model.
        freezePaymentListener?.remove()
    }
}
