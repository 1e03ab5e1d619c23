/*
 * Immutable snapshot of onboarding progress: step index from zero, education and school choices,
 * grade, subjects, school hours, session preferences, permission status, and loading, completion
 * and error flags.
 */
package com.jaldenix.app.viewmodel

data class OnboardingUiState(
    val currentStep: Int = 0,
    val educationStage: String = "",
    val schoolType: String = "",
    val gradeYear: Int = 1,
    val subjects: List<SubjectInput> = emptyList(),
    val schoolStartHour: Int = 7,
    val schoolEndHour: Int = 14,
    val preferredSessionMinutes: Int = 25,
    val preferredStudyTime: String = "morning",
    val isUsagePermissionGranted: Boolean = false,
    val isLoading: Boolean = false,
    val isLoadingSubjects: Boolean = false,
    val isComplete: Boolean = false,
    val error: String? = null
)
