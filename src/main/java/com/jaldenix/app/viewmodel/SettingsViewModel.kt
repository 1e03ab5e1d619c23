/*
 * Backs a settings screen with a single StateFlow of SettingsUiState. Init fills it from
 * LocaleHelper, the stored user row and Firebase sign-in status. Each public method then updates
 * that state, and some also write through LocaleHelper, Firebase or the repositories. Updates
 * after loading replace the value with a copy, so collectors see each change.
 */
package com.jaldenix.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.jaldenix.app.data.database.AppDatabase
import com.jaldenix.app.data.repository.StreakRepository
import com.jaldenix.app.data.repository.StudySessionRepository
import com.jaldenix.app.data.repository.SubjectRepository
import com.jaldenix.app.data.repository.UserRepository
import com.jaldenix.app.util.LocaleHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    private val userRepo = UserRepository(db.userDao())
    private val subjectRepo = SubjectRepository(db.subjectDao())
    private val sessionRepo = StudySessionRepository(db.studySessionDao())
    private val streakRepo = StreakRepository(db.streakDao())

    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        loadSettings()
    }

    private fun loadSettings() {
        val app = getApplication<Application>()
        val currentLang = LocaleHelper.getLanguage(app)
        val firebaseUser = FirebaseAuth.getInstance().currentUser

        // Language and the Firebase user are read on the calling thread before the coroutine
        // starts; only the database read runs inside it.
        viewModelScope.launch {
            val user = userRepo.getUserSync()
            // Builds a new state rather than a copy, so unlisted fields take their defaults and
            // any change made before this point is replaced. An empty language becomes "en", and a
            // missing user row gives 25.
            _uiState.value = SettingsUiState(
                currentLanguage = currentLang.ifEmpty { "en" },
                sessionDuration = user?.preferredSessionMinutes ?: 25,
                isSignedIn = firebaseUser != null,
                userEmail = firebaseUser?.email ?: ""
            )
        }
    }

    fun setLanguage(language: String) {
        val app = getApplication<Application>()
        LocaleHelper.setLanguage(app, language)
        // isRestarting stays true, since nothing in this class clears it.
        _uiState.value = _uiState.value.copy(currentLanguage = language, isRestarting = true)
    }

    fun toggleNotifications() {
        // Changes only the in-memory state; nothing is written to storage, so loadSettings never
        // restores it.
        _uiState.value = _uiState.value.copy(
            notificationsEnabled = !_uiState.value.notificationsEnabled
        )
    }

    fun setSessionDuration(minutes: Int) {
        // The state changes at once; if no user row exists, nothing is saved, and loadSettings
        // will later show 25 again.
        _uiState.value = _uiState.value.copy(sessionDuration = minutes)
        viewModelScope.launch {
            val user = userRepo.getUserSync()
            if (user != null) {
                userRepo.updateUser(user.copy(preferredSessionMinutes = minutes))
            }
        }
    }

    fun showResetDialog() {
        _uiState.value = _uiState.value.copy(showResetDialog = true)
    }

    fun dismissResetDialog() {
        _uiState.value = _uiState.value.copy(showResetDialog = false)
    }

    fun resetAllData() {
        viewModelScope.launch {
            // The four deletions run in this order, and the dialog closes only after all finish;
            // sessionDuration and the other fields keep their values.
            userRepo.deleteAll()
            subjectRepo.deleteAll()
            sessionRepo.deleteAll()
            streakRepo.deleteAll()
            _uiState.value = _uiState.value.copy(showResetDialog = false)
        }
    }

    fun signOut() {
        FirebaseAuth.getInstance().signOut()
        // Clears the email together with the flag.
        _uiState.value = _uiState.value.copy(isSignedIn = false, userEmail = "")
    }
}
