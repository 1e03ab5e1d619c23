package com.jaldenix.app

import android.app.Activity
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.jaldenix.app.data.database.entity.StreakData
import com.jaldenix.app.data.database.entity.Subject
import com.jaldenix.app.util.LocaleHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class SettingsTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Captured in onActivity so the language test can see it finishing and read the activity it
     * starts next.
     */
    private lateinit var activity: Activity
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val db get() = TestSupport.db()

    private fun s(id: Int) = TestSupport.app.getString(id)
    /**
     * Waits up to 5 s for any node with this text and fails the test on timeout; click then taps
     * the first match.
     */
    private fun see(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String) { see(text); rule.onAllNodesWithText(text)[0].performClick() }
    // Room answers on its own threads and the ViewModels resume on the main looper, so idle it.
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); cond() }

    @Before fun setUp() {
        TestSupport.reset()
        // The returned row id ties the subject and streak rows to the stored user.
        val id = TestSupport.onboarded()
        runBlocking {
            db.subjectDao().insertSubject(Subject(name = "Math", userId = id))
            db.streakDao().insertStreak(StreakData(userId = id))
        }
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        val settings = s(R.string.nav_settings)
        // The navigation item appears only once MainActivity has read the stored user and chosen
        // its first screen, so wait before tapping.
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription(settings).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(settings).performClick()
        // The e-mail shows that the settings screen is up; the !! fails fast if nobody is signed
        // in.
        see(FirebaseAuth.getInstance().currentUser!!.email!!)
    }

    @After fun tearDown() = scenario.close()

    @Test fun languageIsSavedAndTheActivityRestarts() {
        click(s(R.string.settings_arabic))
        // Choosing Arabic finishes the activity; waitFor idles the main looper until it does.
        waitFor { activity.isFinishing }
        assertEquals("ar", LocaleHelper.getLanguage(TestSupport.app))
        // The restart shows as an intent for MainActivity recorded by the shadow.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test fun sessionLengthIsStoredAndCustomFocusStartsWithTheSavedMinutes() {
        click(s(R.string.onboarding_45min))
        // The write is asynchronous, so poll Room until 45 minutes is stored before using the
        // screen again.
        waitFor { runBlocking { db.userDao().getUserSync()!!.preferredSessionMinutes } == 45 }
        // The first text field is the custom focus length; with 40 entered, starting focus should
        // show a 40:00 timer.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("40")
        click(s(R.string.settings_custom_focus_start))
        see("40:00")
        val prefs = TestSupport.app.getSharedPreferences("jaldenix_prefs", Context.MODE_PRIVATE)
        // A default of 0 makes a missing key fail the check.
        assertEquals(40, prefs.getInt("custom_focus_minutes", 0))
    }

    @Test fun resetAfterConfirmEmptiesTheTables() {
        click(s(R.string.settings_reset_data))
        click(s(R.string.settings_reset_yes))
        // A null streak is the wait condition; the user and subject tables are checked once it
        // holds.
        waitFor { runBlocking { db.streakDao().getStreakSync() == null } }
        runBlocking {
            assertNull(db.userDao().getUserSync())
            assertTrue(db.subjectDao().getSubjectsByUserSync().isEmpty())
        }
    }

    @Test fun signOutClearsTheAccountShown() {
        // Matched by literal text, not a string resource.
        click("Sign out")
        see("Not signed in")
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
