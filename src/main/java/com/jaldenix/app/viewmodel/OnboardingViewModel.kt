/*
 * Gathers a student's onboarding answers into one immutable state object, exposed as a StateFlow,
 * and then saves them as a user with its subjects and a streak record. Each setter replaces the
 * whole state with a modified copy, so observers see every change. Choosing a stage or school type
 * clears the subject list, and loadSubjectsFromAi refills it from the AI service or from a
 * built-in list. completeOnboarding validates the answers, then inserts the user first, because
 * the id it returns links the subjects and the streak.
 */
package com.jaldenix.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldenix.app.data.ai.AiService
import com.jaldenix.app.data.database.AppDatabase
import com.jaldenix.app.data.database.entity.StreakData
import com.jaldenix.app.data.database.entity.Subject
import com.jaldenix.app.data.database.entity.User
import com.jaldenix.app.data.repository.StreakRepository
import com.jaldenix.app.data.repository.SubjectRepository
import com.jaldenix.app.data.repository.UserRepository
import com.jaldenix.app.util.LocaleHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnboardingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The database and the three repositories are built from the application context when the view
     * model is created, and every write in completeOnboarding goes through them.
     */
    private val db = AppDatabase.getDatabase(application)
    private val userRepo = UserRepository(db.userDao())
    private val subjectRepo = SubjectRepository(db.subjectDao())
    private val streakRepo = StreakRepository(db.streakDao())

    /**
     * Only this class writes the mutable flow; uiState is the read-only view for observers.
     */
    private val _uiState = MutableStateFlow(OnboardingUiState())
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    /**
     * Step indices run from 0 to 5, and nextStep never moves past 5.
     */
    val totalSteps = 6

    /**
     * The grade year resets to 1 and subjects are cleared because both depend on the stage; for
     * example, switching from secondary year 3 to primary starts again at year 1 with an empty
     * list.
     */
    fun setEducationStage(stage: String) {
        _uiState.value = _uiState.value.copy(
            educationStage = stage,
            gradeYear = 1,
            subjects = emptyList()
        )
    }

    /**
     * Unlike setEducationStage, this keeps the current gradeYear and only clears the subject list.
     */
    fun setSchoolType(type: String) {
        _uiState.value = _uiState.value.copy(
            schoolType = type,
            subjects = emptyList()
        )
    }

    /**
     * The year is stored as given, with no bounds check against the stage.
     */
    fun setGradeYear(year: Int) {
        _uiState.value = _uiState.value.copy(gradeYear = year)
    }

    /**
     * The loading flag is cleared on each of the three completion paths below.
     */
    fun loadSubjectsFromAi() {
        val state = _uiState.value
        // The early return happens before isLoadingSubjects is set, so the flag stays as it was.
        if (state.educationStage.isBlank() || state.schoolType.isBlank()) return

        // The request below uses the stage, type and year captured in this state, and its result
        // is written onto whatever state is current when it returns.
        _uiState.value = state.copy(isLoadingSubjects = true)
        viewModelScope.launch {
            // An empty language string falls back to "ar" for the request only, not for the
            // defaults.
            val lang = LocaleHelper.getLanguage(getApplication())
            val aiSubjects = AiService.getSubjectsForSchool(
                educationStage = state.educationStage,
                schoolType = state.schoolType,
                gradeYear = state.gradeYear,
                language = lang.ifEmpty { "ar" }
            )
            // A stage or school type changed meanwhile keeps its cleared list.
            if (_uiState.value.educationStage != state.educationStage || _uiState.value.schoolType != state.schoolType) {
                // Only stage and school type are compared, so a result requested for an older
                // grade year is still applied.
                _uiState.value = _uiState.value.copy(isLoadingSubjects = false)
                return@launch
            }
            // An empty AI result falls back to the built-in list. Only AI-sourced entries get
            // isFromAi = true, and both paths start every subject at difficulty 3.
            if (aiSubjects.isNotEmpty()) {
                _uiState.value = _uiState.value.copy(
                    subjects = aiSubjects.map {
                        // Three AI names become three entries such as SubjectInput("Math", 3,
                        // true).
                        SubjectInput(name = it, difficulty = 3, isFromAi = true)
                    },
                    isLoadingSubjects = false
                )
            } else {
                // No subjects from AI — fall back to defaults
                val defaults = getDefaultSubjects(state.educationStage, state.schoolType)
                // The defaults are chosen from the stage and type captured before the request,
                // which match the current ones because of the check above.
                _uiState.value = _uiState.value.copy(
                    subjects = defaults.map { SubjectInput(name = it, difficulty = 3) },
                    isLoadingSubjects = false
                )
            }
        }
    }

    /**
     * The list is chosen by type ("azhar" or anything else), then by whether the UI language is
     * Arabic, then by stage. An unknown stage gives an empty list. For example, "azhar", "primary"
     * and non-Arabic give nine names starting with "Holy Quran".
     */
    private fun getDefaultSubjects(stage: String, type: String): List<String> {
        val isAr = LocaleHelper.isArabic(getApplication())
        if (type == "azhar") {
            return if (isAr) {
                when (stage) {
                    "primary" -> listOf("القرآن الكريم", "التجويد", "الفقه", "التوحيد", "اللغة العربية", "الرياضيات", "العلوم", "الدراسات الاجتماعية", "اللغة الإنجليزية")
                    "preparatory" -> listOf("القرآن الكريم", "التفسير", "الحديث", "الفقه", "التوحيد", "النحو والصرف", "البلاغة", "الرياضيات", "العلوم", "الدراسات", "اللغة الإنجليزية")
                    "secondary" -> listOf("القرآن الكريم", "التفسير", "الحديث", "الفقه", "أصول الفقه", "التوحيد", "النحو والصرف", "البلاغة والأدب", "الرياضيات", "اللغة الإنجليزية")
                    "university" -> listOf("مادة 1", "مادة 2", "مادة 3")
                    else -> emptyList()
                }
            } else {
                when (stage) {
                    "primary" -> listOf("Holy Quran", "Tajweed", "Fiqh", "Tawhid", "Arabic", "Math", "Science", "Social Studies", "English")
                    "preparatory" -> listOf("Holy Quran", "Tafsir", "Hadith", "Fiqh", "Tawhid", "Grammar", "Rhetoric", "Math", "Science", "Social Studies", "English")
                    "secondary" -> listOf("Holy Quran", "Tafsir", "Hadith", "Fiqh", "Usul Fiqh", "Tawhid", "Grammar", "Rhetoric/Literature", "Math", "English")
                    "university" -> listOf("Subject 1", "Subject 2", "Subject 3")
                    else -> emptyList()
                }
            }
        } else {
            // Any type other than "azhar", including an empty one, uses these general lists.
            return if (isAr) {
                when (stage) {
                    "primary" -> listOf("اللغة العربية", "الرياضيات", "العلوم", "الدراسات الاجتماعية", "اللغة الإنجليزية", "التربية الدينية", "الحاسب الآلي")
                    "preparatory" -> listOf("اللغة العربية", "الرياضيات", "العلوم", "الدراسات الاجتماعية", "اللغة الإنجليزية", "التربية الدينية", "الحاسب الآلي", "التربية الفنية")
                    "secondary" -> listOf("اللغة العربية", "اللغة الإنجليزية", "الرياضيات", "الفيزياء", "الكيمياء", "الأحياء", "التاريخ", "الجغرافيا", "الفلسفة")
                    "university" -> listOf("مادة 1", "مادة 2", "مادة 3")
                    else -> emptyList()
                }
            } else {
                when (stage) {
                    "primary" -> listOf("Arabic", "Math", "Science", "Social Studies", "English", "Religion", "Computer")
                    "preparatory" -> listOf("Arabic", "Math", "Science", "Social Studies", "English", "Religion", "Computer", "Art")
                    "secondary" -> listOf("Arabic", "English", "Math", "Physics", "Chemistry", "Biology", "History", "Geography", "Philosophy")
                    "university" -> listOf("Subject 1", "Subject 2", "Subject 3")
                    else -> emptyList()
                }
            }
        }
    }

    /**
     * A blank SubjectInput with its default values is appended, and completeOnboarding drops it if
     * it is still unnamed.
     */
    fun addSubject() {
        val current = _uiState.value.subjects.toMutableList()
        current.add(SubjectInput())
        _uiState.value = _uiState.value.copy(subjects = current)
    }

    /**
     * An index at or past the end of the list is ignored, so a stale index from the UI changes
     * nothing.
     */
    fun updateSubjectName(index: Int, name: String) {
        val current = _uiState.value.subjects.toMutableList()
        if (index < current.size) {
            current[index] = current[index].copy(name = name)
            _uiState.value = _uiState.value.copy(subjects = current)
        }
    }

    /**
     * The difficulty is stored without a range check, and the same end-of-list guard applies.
     */
    fun updateSubjectDifficulty(index: Int, difficulty: Int) {
        val current = _uiState.value.subjects.toMutableList()
        if (index < current.size) {
            current[index] = current[index].copy(difficulty = difficulty)
            _uiState.value = _uiState.value.copy(subjects = current)
        }
    }

    /**
     * Removing an entry shifts every later entry down by one index.
     */
    fun removeSubject(index: Int) {
        val current = _uiState.value.subjects.toMutableList()
        if (index < current.size) {
            current.removeAt(index)
            _uiState.value = _uiState.value.copy(subjects = current)
        }
    }

    /**
     * Both hours are stored as given; end is not checked against start.
     */
    fun setSchoolHours(start: Int, end: Int) {
        _uiState.value = _uiState.value.copy(schoolStartHour = start, schoolEndHour = end)
    }

    fun setSessionDuration(minutes: Int) {
        _uiState.value = _uiState.value.copy(preferredSessionMinutes = minutes)
    }

    fun setStudyTime(time: String) {
        _uiState.value = _uiState.value.copy(preferredStudyTime = time)
    }

    fun setUsagePermissionGranted(granted: Boolean) {
        _uiState.value = _uiState.value.copy(isUsagePermissionGranted = granted)
    }

    /**
     * With totalSteps 6, a call at step 5 does nothing. Each successful move clears any shown
     * error.
     */
    fun nextStep() {
        val current = _uiState.value.currentStep
        if (current < totalSteps - 1) {
            _uiState.value = _uiState.value.copy(currentStep = current + 1, error = null)
        }
    }

    /**
     * At step 0 nothing happens, and the error is kept.
     */
    fun previousStep() {
        val current = _uiState.value.currentStep
        if (current > 0) {
            _uiState.value = _uiState.value.copy(currentStep = current - 1, error = null)
        }
    }

    /**
     * Errors are short keys rather than messages, and only the first failing check is reported.
     */
    fun completeOnboarding() {
        val state = _uiState.value

        if (state.educationStage.isBlank()) {
            _uiState.value = state.copy(error = "stage_empty")
            return
        }
        if (state.schoolType.isBlank()) {
            _uiState.value = state.copy(error = "type_empty")
            return
        }
        // Names that are blank or only whitespace are dropped; ["Math", " ", ""] saves only Math,
        // and color positions follow this filtered list.
        val filledSubjects = state.subjects.filter { it.name.isNotBlank() }
        if (filledSubjects.isEmpty()) {
            _uiState.value = state.copy(error = "no_subjects")
            return
        }

        // isLoading is set before launching so the flag is already true when this call returns.
        _uiState.value = state.copy(isLoading = true)

        viewModelScope.launch {
            try {
                // The user is built from the state captured at the call, so edits made during the
                // save are not included.
                val user = User(
                    educationStage = state.educationStage,
                    schoolType = state.schoolType,
                    gradeYear = state.gradeYear,
                    schoolStartHour = state.schoolStartHour,
                    schoolEndHour = state.schoolEndHour,
                    preferredSessionMinutes = state.preferredSessionMinutes,
                    preferredStudyTime = state.preferredStudyTime,
                    onboardingCompleted = true
                )
                // The user must be inserted first, because its returned id is the userId of each
                // subject and of the streak.
                val userId = userRepo.insertUser(user)

                // Colors cycle by position: with ten colors, the eleventh subject (index 10) gets
                // the first color again.
                val subjects = filledSubjects.mapIndexed { index, input ->
                    Subject(
                        name = input.name,
                        difficulty = input.difficulty,
                        colorHex = SUBJECT_COLORS[index % SUBJECT_COLORS.size],
                        userId = userId
                    )
                }
                subjectRepo.insertSubjects(subjects)

                // The streak row is created with StreakData's defaults apart from userId.
                streakRepo.insertStreak(StreakData(userId = userId))

                // This copies the current state rather than the captured one, so changes made
                // during the save are kept.
                _uiState.value = _uiState.value.copy(isLoading = false, isComplete = true)
            } catch (e: Exception) {
                // Any exception from the three inserts is reported as "generic", and isLoading
                // is cleared either way.
                _uiState.value = _uiState.value.copy(isLoading = false, error = "generic")
            }
        }
    }

    /**
     * Pairs each of the four stage keys that getDefaultSubjects also handles with a count.
     */
    val educationStages = mapOf(
        "primary" to 6,
        "preparatory" to 3,
        "secondary" to 3,
        "university" to 6
    )

    companion object {
        // The colors are eight-digit hex strings whose leading FF is the alpha byte, and their
        // indices are used modulo the size of this list.
        private val SUBJECT_COLORS = listOf(
            "#FFFF6D00", "#FF2196F3", "#FF4CAF50", "#FFE91E63",
            "#FF9C27B0", "#FF00BCD4", "#FFFF5722", "#FF3F51B5",
            "#FFFFEB3B", "#FF795548"
        )
    }
}
