/*
 * Immutable settings-screen state; its defaults are language code "en", notifications on, session
 * duration 25, and signed out with an empty email.
 */
package com.jaldenix.app.viewmodel

data class SettingsUiState(
    val currentLanguage: String = "en",
    val notificationsEnabled: Boolean = true,
    val sessionDuration: Int = 25,
    val showResetDialog: Boolean = false,
    val isRestarting: Boolean = false,
    val isSignedIn: Boolean = false,
    val userEmail: String = ""
)
