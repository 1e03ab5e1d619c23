package com.jaldenix.app

import android.app.AppOpsManager
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class SignInOnboardingTest {
    @get:Rule val rule = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() {
        TestSupport.reset()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After fun tearDown() = scenario.close()

    private fun s(id: Int) = TestSupport.app.getString(id)
    private fun see(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * i picks among nodes sharing one text, e.g. 1 for the second Remove button.
     */
    private fun click(text: String, i: Int = 0) { see(text); rule.onAllNodesWithText(text)[i].performClick() }
    private fun next(n: Int) = repeat(n) { click(s(R.string.onboarding_next)) }

    @Test fun signInLeadsToOnboardingWhoseFinishNeedsStageThenSubjects() {
        click("Sign in with Google")
        click(s(R.string.onboarding_start))
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        // Four taps reach the finish page with no stage chosen, so finishing shows the empty-field
        // error.
        next(4)
        click(s(R.string.onboarding_finish))
        see(s(R.string.error_empty_field))
        // Back four times to the first page, pick a stage and type, then forward again; now the
        // missing subjects block finishing.
        repeat(4) { click(s(R.string.onboarding_back)) }
        click("Primary"); click("General"); next(4)
        click(s(R.string.onboarding_finish))
        see(s(R.string.error_no_subjects))
        // Neither refused finish may have stored a user.
        assertNull(runBlocking { TestSupport.db().userDao().getUserSync() })
    }

    @Test fun fullRunWithBuiltInSubjectsStoresUserSubjectsAndStreak() {
        val appOps = TestSupport.app.getSystemService(AppOpsManager::class.java)!!
        val usage = { mode: Int -> appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), TestSupport.app.packageName, mode) }
        // Denied first, so the permission step offers its button.
        usage(AppOpsManager.MODE_IGNORED)
        click("Sign in with Google")
        click(s(R.string.onboarding_start))
        // These choices are the values the stored user is checked against below.
        click("Secondary"); click("Azhar"); click("2"); next(1)
        // The AI stand-in sends no subject list, so the built-in list for the stage and type loads.
        click(s(R.string.onboarding_ai_load))
        see("Usul Fiqh")
        // The built-in list for this stage and type holds no Physics.
        assertEquals(0, rule.onAllNodesWithText("Physics").fetchSemanticsNodes().size)
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("Algebra")
        click("5")
        // Index 1 taps the second Remove button; the check below expects Tafsir to be gone.
        click(s(R.string.onboarding_remove), 1)
        click(s(R.string.onboarding_add_subject))
        // After adding, field index 9 is the new blank row, named Logic here.
        rule.onAllNodes(hasSetTextAction())[9].performTextReplacement("Logic")
        next(2); click(s(R.string.onboarding_45min)); next(1)

        // Usage access: the button opens the system page; coming back re-checks the grant.
        click(s(R.string.onboarding_permissions_btn))
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(TestSupport.app).nextStartedActivity.action)
        usage(AppOpsManager.MODE_ALLOWED)
        // Stepping back to STARTED and on to RESUMED makes the screen re-check the grant on
        // resume.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        see(s(R.string.onboarding_permissions_success))

        click(s(R.string.onboarding_finish))
        see(s(R.string.dashboard_title))
        val db = TestSupport.db()
        runBlocking {
            val user = db.userDao().getUserSync()!!
            assertEquals(listOf(true, "secondary", "azhar", 2, 45), with(user) { listOf(onboardingCompleted, educationStage, schoolType, gradeYear, preferredSessionMinutes) })
            val subjects = db.subjectDao().getSubjectsByUserSync(user.id).associateBy { it.name }
            // Ten names are expected after one removal and one addition to the built-in list.
            assertEquals(10, subjects.size)
            assertNull(subjects["Tafsir"])
            assertEquals(5 to "#FFFF6D00", subjects["Algebra"]!!.let { it.difficulty to it.colorHex })
            assertEquals("#FF795548", subjects["Logic"]!!.colorHex)
            assertNotNull(db.streakDao().getStreakSync(user.id))
        }
    }
}
