/*
 * Drives MainActivity and FocusLockOverlayActivity under Robolectric with an empty Compose rule,
 * so each test launches its own activities. The tests cover start-up routing, statistics, the
 * focus timer with its FocusLockService start and stop intents, custom focus, and the lock
 * overlay. Each test seeds the database or preferences after TestSupport.reset, then acts on the
 * UI, then reads the stored rows back. Countdowns move by idling the main looper for a set number
 * of seconds, so they follow the Robolectric clock and not wall time.
 */
package com.jaldenix.app

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.database.entity.Subject
import com.jaldenix.app.service.FocusLockService
import com.jaldenix.app.ui.screens.focus.FocusLockOverlayActivity
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppStartFocusTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = TestSupport.app
    private fun str(id: Int) = app.getString(id)

    @Before fun setUp() = TestSupport.reset()

    /**
     * The match is by substring, so a label inside a longer text still counts. The wait fails
     * after 5 s.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * idleFor moves the main-looper clock forward and runs every task that falls due. waitForIdle
     * then lets Compose recompose with the new time.
     */
    private fun advance(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        rule.waitForIdle()
    }

    /**
     * Each call takes the next intent from the shadow's queue, so a second call returns a later
     * intent or null.
     */
    private fun startedService(): Intent? = shadowOf(app).nextStartedService
    private fun stoppedService(): Intent? = shadowOf(app).nextStoppedService

    /**
     * Each launch is closed before the next one, so each launch routes from the state written just
     * before it.
     */
    @Test fun startsOnAuthThenOnboardingThenDashboard() {
        ActivityScenario.launch(MainActivity::class.java).use { waitForText("Sign in with Google") }
        TestSupport.signIn()
        ActivityScenario.launch(MainActivity::class.java).use { waitForText(str(R.string.onboarding_welcome_title)) }
        TestSupport.onboarded()
        ActivityScenario.launch(MainActivity::class.java).use { waitForText(str(R.string.dashboard_title)) }
    }

    @Test fun statisticsFromStoredSessions() {
        TestSupport.onboarded()
        runBlocking {
            val db = TestSupport.db()
            val math = db.subjectDao().insertSubject(Subject(name = "Math"))
            val art = db.subjectDao().insertSubject(Subject(name = "Art"))
            db.studySessionDao().insertSessions(listOf(
                StudySession(subjectId = math, subjectName = "Math", dayOfWeek = TestSupport.today(), durationMinutes = 30,
                    isCompleted = true, completedAt = System.currentTimeMillis()),
                StudySession(subjectId = art, subjectName = "Art", durationMinutes = 60, isCompleted = true, completedAt = 1000L),
                StudySession(subjectId = art, subjectName = "Art", durationMinutes = 45)
            ))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText(str(R.string.dashboard_title))
            rule.onNodeWithContentDescription(str(R.string.nav_stats)).performClick()
            // This week has only the 30-minute Math session, shown as 0.5 hours. Art's completedAt
            // of 1000 lies long before this week.
            waitForText("0.5") // this week: 30 minutes
            rule.onNodeWithText("30 ${str(R.string.stats_minutes)}").assertExists()
            rule.onNodeWithText(str(R.string.stats_all_time)).performClick()
            // The all-time view counts 30 + 60 = 90 minutes over two completed sessions, shown as
            // 1.5. The unfinished 45-minute Art session is left out.
            waitForText("1.5") // all time: 90 minutes in two sessions, Art the most studied
            rule.onNodeWithText("2").assertExists()
            assertEquals(2, rule.onAllNodesWithText("Art").fetchSemanticsNodes().size) // card and breakdown
            rule.onNodeWithText("60 ${str(R.string.stats_minutes)}").assertExists()
        }
    }

    /**
     * The session starts at the current hour and minute and lasts one minute, so the dashboard can
     * start it now and the timer opens at 01:00.
     */
    private fun storeCurrentSession(): Long = runBlocking {
        TestSupport.onboarded()
        val now = Calendar.getInstance()
        TestSupport.db().studySessionDao().insertSession(StudySession(subjectName = "Physics", dayOfWeek = TestSupport.today(),
            startHour = now.get(Calendar.HOUR_OF_DAY), startMinute = now.get(Calendar.MINUTE), durationMinutes = 1))
    }

    private fun startFromDashboard() {
        waitForText(str(R.string.dashboard_start_session))
        rule.onNodeWithText(str(R.string.dashboard_start_session)).performClick()
        waitForText("01:00")
    }

    @Test fun focusSessionCountsDownPausesResumesAndCompletes() {
        val id = storeCurrentSession()
        ActivityScenario.launch(MainActivity::class.java).use {
            startFromDashboard()
            // The start intent carries the duration as an int extra. The default of 0 makes a
            // missing extra fail the assertion.
            assertEquals(1, startedService()!!.getIntExtra(FocusLockService.EXTRA_DURATION_MINUTES, 0))
            // Timeline for the 60 s session: after 10 s it shows 00:50, a 20 s pause leaves it at
            // 00:50, and after resuming, 51 s covers the remaining 50 with one second to spare.
            advance(10)
            waitForText("00:50")
            rule.onNodeWithContentDescription(str(R.string.focus_pause)).performClick()
            advance(20)
            rule.onNodeWithText("00:50").assertExists()
            rule.onNodeWithContentDescription(str(R.string.focus_resume)).performClick()
            advance(51)
            waitForText(str(R.string.focus_session_complete))
            assertTrue(stoppedService()!!.component!!.className.endsWith("FocusLockService"))
            val stored = runBlocking { TestSupport.db().studySessionDao().getSessionById(id)!! }
            assertTrue(stored.isCompleted && stored.completedAt != null)
            // One completed session on a fresh database gives a current streak of 1.
            assertEquals(1, runBlocking { TestSupport.db().streakDao().getStreakSync()!!.currentStreak })
        }
    }

    @Test fun cancelledSessionStaysUndone() {
        val id = storeCurrentSession()
        ActivityScenario.launch(MainActivity::class.java).use {
            startFromDashboard()
            rule.onNodeWithContentDescription(str(R.string.focus_cancel)).performClick()
            // The dialog's confirm button is found by its literal Arabic label, not by a string
            // resource.
            rule.onNodeWithText("تأكيد الإلغاء").performClick()
            waitForText(str(R.string.dashboard_title))
            assertFalse(runBlocking { TestSupport.db().studySessionDao().getSessionById(id)!!.isCompleted })
            // Cancelling still asks for the lock service to stop.
            assertTrue(stoppedService() != null)
        }
    }

    @Test fun customFocusRunsForSavedMinutesAndStoresNothing() {
        TestSupport.onboarded()
        // commit writes the preference before the activity launches. The file name and key must
        // match the ones the app reads.
        app.getSharedPreferences("jaldenix_prefs", Context.MODE_PRIVATE).edit().putInt("custom_focus_minutes", 2).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText(str(R.string.dashboard_title))
            rule.onNodeWithContentDescription(str(R.string.nav_settings)).performClick()
            rule.onNodeWithText(str(R.string.settings_custom_focus_start)).performScrollTo().performClick()
            waitForText("02:00")
            // Two minutes is 120 s, and one extra second lets the final tick land.
            advance(121)
            waitForText(str(R.string.focus_session_complete))
            // Custom focus stores no session and creates no streak row.
            assertTrue(runBlocking { TestSupport.db().studySessionDao().getAllSessionsSync().isEmpty() })
            assertNull(runBlocking { TestSupport.db().streakDao().getStreakSync() })
        }
    }

    @Test fun overlayShowsRemainingTimeAndReturnsToApp() {
        val intent = Intent(app, FocusLockOverlayActivity::class.java).putExtra(FocusLockOverlayActivity.EXTRA_REMAINING_SECONDS, 125L)
        ActivityScenario.launch<FocusLockOverlayActivity>(intent).use { scenario ->
            waitForText("02:0") // 125 s left: 02:05, ticking down with the test clock
            var overlay: FocusLockOverlayActivity? = null
            // The instance is kept so its shadow and isFinishing can be checked after the click.
            scenario.onActivity { overlay = it }
            // The return button is found by its literal label, which includes the app name.
            rule.onNodeWithText("العودة إلى Jaldenix").performClick()
            rule.waitForIdle()
            assertEquals(MainActivity::class.java.name, shadowOf(overlay).nextStartedActivity.component!!.className)
            assertTrue(overlay!!.isFinishing)
        }
    }
}
