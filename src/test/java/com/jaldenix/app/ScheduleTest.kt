/*
 * createAndroidComposeRule launches MainActivity, and it sits inside a RuleChain whose outer rule
 * seeds a signed-in user, subjects and three sessions for today first. The tests cover adding,
 * editing and deleting a session on tomorrow's tab, a generated week that is rejected and then
 * accepted, and start gating by each session's start time. After each action the test waits for
 * the screen to change, then reads the database once to compare the stored rows.
 */
package com.jaldenix.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.database.entity.Subject
import com.jaldenix.app.util.ScheduleGenerator
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
// Height only: a width qualifier makes Robolectric loop on a dialog holding a text field.
@Config(qualifiers = "h2400dp")
class ScheduleTest {
    /**
     * This rule is not annotated itself. It runs inside the chain so the seeding in before happens
     * before the launch.
     */
    private val rule = createAndroidComposeRule<MainActivity>()
    private val db get() = TestSupport.db()
    private val now = Calendar.getInstance()
    /**
     * The value is computed when the instance is built, the same day that before() writes into the
     * sessions.
     */
    private val today = TestSupport.today()

    // Signed in, a finished user with subjects and three sessions today, all before MainActivity starts.
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestSupport.reset()
            val id = TestSupport.onboarded()
            runBlocking {
                db.subjectDao().insertSubjects(listOf(Subject(name = "Math", difficulty = 5, userId = id), Subject(name = "Art", userId = id)))
                // Physics at 00:00 has always been reached, Chemistry at 23:59 is still ahead, and
                // History is already done.
                db.studySessionDao().insertSessions(listOf(
                    StudySession(subjectName = "Physics", dayOfWeek = today, startHour = 0),
                    StudySession(subjectName = "Chemistry", dayOfWeek = today, startHour = 23, startMinute = 59),
                    StudySession(subjectName = "History", dayOfWeek = today, isCompleted = true, completedAt = 1L)
                ))
            }
        }
    }).around(rule)

    private fun s(id: Int) = rule.activity.getString(id)
    private fun see(text: String, sub: Boolean = false) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = sub).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String) { see(text); rule.onAllNodesWithText(text)[0].performClick() }
    // Waits on the screen, then the database is read once.
    private fun gone(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
    private fun sessions() = runBlocking { db.studySessionDao().getAllSessionsSync() }
    private fun fields() = rule.onAllNodes(hasSetTextAction())

    private fun openSchedule() {
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription(s(R.string.nav_schedule)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(s(R.string.nav_schedule)).performClick()
        see("Physics", sub = true)
    }

    @Test fun addedSessionShowsOnTheSelectedDayThenEditKeepsItsIdAndDayAndDeleteRemovesIt() {
        openSchedule()
        // Gives tomorrow in 1..7 numbering, for example 7 % 7 + 1 = 1. The days list runs from
        // Monday, so it is indexed with day - 1.
        val day = today % 7 + 1
        val days = listOf(R.string.schedule_monday, R.string.schedule_tuesday, R.string.schedule_wednesday,
            R.string.schedule_thursday, R.string.schedule_friday, R.string.schedule_saturday, R.string.schedule_sunday)
        // Each tab is matched by the first three characters of its day name.
        click(s(days[day - 1]).take(3))
        rule.onNodeWithContentDescription(s(R.string.onboarding_manual_add)).performClick()
        see(s(R.string.save))
        // The subject stays blank: the dialog sends its generic title.
        fields()[1].performTextReplacement("9")
        fields()[2].performTextReplacement("5")
        fields()[3].performTextReplacement("30")
        click(s(R.string.save))
        gone(s(R.string.save))
        val added = sessions().single { it.dayOfWeek == day }
        assertEquals(listOf("جلسة", 9, 5, 30, "study"),
            listOf(added.subjectName, added.startHour, added.startMinute, added.durationMinutes, added.sessionType))
        // Expects 9:05 with the Arabic time suffix.
        see("9:05 ص")
        see("جلسة", sub = true)

        rule.onNodeWithContentDescription(s(R.string.edit)).performClick()
        see(s(R.string.save))
        fields()[0].performTextReplacement("Biology")
        click(s(R.string.save))
        gone(s(R.string.save))
        // The edit changes only the name. The id, day and every other field must stay equal.
        assertEquals(added.copy(subjectName = "Biology"), sessions().single { it.dayOfWeek == day })
        see("Biology", sub = true)

        rule.onNodeWithContentDescription(s(R.string.delete)).performClick()
        gone("Biology")
        assertEquals(emptyList<StudySession>(), sessions().filter { it.dayOfWeek == day })
    }

    @Test fun generatedLocalWeekIsRejectedThenAcceptedInPlaceOfTheUndoneSessions() {
        openSchedule()
        val before = sessions()
        click(s(R.string.schedule_regenerate))
        // The proposal shows in the day list: the stored sessions hold no Math.
        see("${s(R.string.schedule_study)}: Math", sub = true)
        see(s(R.string.schedule_local_success))
        click(s(R.string.focus_no))
        gone(s(R.string.focus_yes))
        // Rejecting the proposal leaves the stored sessions unchanged.
        assertEquals(before, sessions())

        click(s(R.string.schedule_regenerate))
        click(s(R.string.focus_yes))
        gone(s(R.string.focus_yes))
        // The AI stand-in sends no schedule, so the week is ScheduleGenerator's for the stored user and subjects.
        val week = runBlocking {
            ScheduleGenerator.generateWeeklySchedule(
                ScheduleGenerator.ScheduleConfig(db.userDao().getUserSync()!!, db.subjectDao().getSubjectsByUserSync())
            )
        }
        // The keys leave out ids and are sorted by their text, so the order of rows and new ids do
        // not affect the comparison.
        fun List<StudySession>.keys() = map {
            listOf(it.dayOfWeek, it.startHour, it.startMinute, it.durationMinutes, it.sessionType, it.subjectName, it.isCompleted)
        }.sortedBy { it.toString() }
        // Accepting keeps the completed History session and replaces the undone Physics and
        // Chemistry with the generated week.
        assertEquals((week + before.filter { it.isCompleted }).keys(), sessions().keys())
    }

    @Test fun reachedStudySessionOpensFocusForItsIdWhileALaterOneCannotStart() {
        // Chemistry at 23:59 must still lie in the future for it to be locked.
        assumeTrue(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 23 * 60 + 59)
        openSchedule()
        see(s(R.string.schedule_not_time_yet))
        // Physics (00:00) can start; Chemistry (23:59) is locked and History is done.
        assertEquals(1, rule.onAllNodesWithText("▶️").fetchSemanticsNodes().size)
        rule.onNodeWithText("▶️").performClick()
        click(s(R.string.schedule_start))
        see(s(R.string.focus_studying))
        see("Physics")
    }
}
