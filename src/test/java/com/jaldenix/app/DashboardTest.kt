/*
 * MainActivityDriver wraps Compose lookups in 5-second waits and adds a step that edits Firestore
 * directly. DashboardTest uses it for two flows. The first shows today's sessions and their
 * notification work, and the start button opens the pending session. The second is the freeze
 * purchase: it checks phone validation and the code prompt, and a freeze is added only after the
 * payment request's status changes in Firestore. The narrow window set in @Config is what lets
 * dialogs with text fields reach idle.
 */
package com.jaldenix.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.util.TimeFormatter
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Drives MainActivity for the dashboard, chat and purchase tests. */
internal class MainActivityDriver(private val rule: ComposeTestRule) {
    /**
     * The scenario is not closed here, so the activity stays up for the rest of the test.
     */
    fun launchSignedIn() {
        TestSupport.onboarded()
        ActivityScenario.launch(MainActivity::class.java)
    }

    fun s(id: Int) = TestSupport.app.getString(id)
    /**
     * Matching is by case-insensitive substring. see waits until at least times nodes match.
     */
    fun count(text: String) = rule.onAllNodesWithText(text, substring = true, ignoreCase = true).fetchSemanticsNodes().size
    fun see(text: String, times: Int = 1) = rule.waitUntil(5000) { count(text) >= times }
    fun click(text: String) {
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        // When several nodes carry the text, the first one is clicked.
        rule.onAllNodesWithText(text)[0].performClick()
    }
    /**
     * onNode requires exactly one editable node on screen and fails if there are none or several.
     */
    fun type(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    /** Plays the payment reviewer: the request filed with this code is pending for the signed-in user. */
    fun review(code: String, status: String) {
        val requests = FirebaseFirestore.getInstance().collection("payment_requests")
        val doc = requests.get().result.documents.single { it.getString("confirmationCode") == code }
        assertEquals(listOf("pending", FirebaseAuth.getInstance().currentUser!!.uid), listOf(doc.getString("status"), doc.getString("userId")))
        requests.document(doc.id).set(mapOf("status" to status))
    }
}

// Robolectric's default window (w411dp) keeps a dialog holding a text field from ever getting idle.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h470dp")
class DashboardTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val ui = MainActivityDriver(rule)

    @Before fun setUp() = TestSupport.reset()

    /**
     * A missing streak row counts as zero freezes.
     */
    private fun freezes() = runBlocking { TestSupport.db().streakDao().getStreakSync()?.availableFreezes ?: 0 }

    @Test fun showsTodaysSessionsSchedulesTheirNotificationsAndStartsTheNextInFocus() {
        val now = Calendar.getInstance()
        val minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        // Both sessions must start later today, so the day cannot turn before the dashboard loads.
        assumeTrue(minutes < 23 * 60 + 45)
        val day = TestSupport.today()
        // The completed session is six minutes ahead and the pending one ten, so the dashboard
        // lists both sessions under today.
        val done = minutes + 6
        val next = minutes + 10
        runBlocking {
            val dao = TestSupport.db().studySessionDao()
            dao.insertSession(StudySession(subjectName = "Physics", dayOfWeek = day, startHour = done / 60, startMinute = done % 60, isCompleted = true))
            dao.insertSession(StudySession(subjectName = "Chemistry", dayOfWeek = day, startHour = next / 60, startMinute = next % 60))
        }
        ui.launchSignedIn()

        ui.see("Chemistry")
        ui.see("Physics")
        // One of the two sessions is done, which the dashboard shows as 1/2 and 50%.
        ui.see("1/2")
        ui.see("50%")
        ui.see(TimeFormatter.formatSessionTime(next / 60, next % 60, "en"))
        // The pending session gets its start and reminder notifications.
        assertTrue(WorkManager.getInstance(TestSupport.app).getWorkInfosByTag("jaldenix_notification").get().size >= 2)

        rule.onNodeWithText(ui.s(R.string.dashboard_start_session)).performScrollTo().performClick()
        // Focus has opened for the pending Chemistry session when the studying label is shown and
        // the completed Physics session is no longer on screen.
        rule.waitUntil(5000) { ui.count(ui.s(R.string.focus_studying)) > 0 && ui.count("Physics") == 0 }
        ui.see("Chemistry")
    }

    private fun fileFreezeRequest(code: String) {
        ui.launchSignedIn()
        rule.waitUntil(5000) { ui.count("Buy a freeze") > 0 }
        rule.onNodeWithText("Buy a freeze").performScrollTo().performClick()
        // A five-digit number is rejected, and the Arabic literal is the expected error. The
        // eleven-digit number below passes.
        ui.type("12345")
        ui.click(ui.s(R.string.onboarding_next))
        ui.see("رقم الهاتف غير صحيح.")
        ui.type("01012345678")
        ui.click(ui.s(R.string.onboarding_next))
        // Sending without a code first gives a prompt to enter one.
        ui.click("Send request")
        ui.see("أدخل كود التأكيد.")
        ui.type(code)
        ui.click("Send request")
        ui.see("being reviewed")
    }

    @Test fun freezeRequestAddsAFreezeOnlyOnceApproved() {
        fileFreezeRequest("F-1")
        // While the request is pending, no freeze has been added.
        assertEquals(0, freezes())
        ui.review("F-1", "approved")
        // The screen reacts to the status written to Firestore, with no further action in the UI.
        ui.see("Payment confirmed")
        assertEquals(1, freezes())
    }

    @Test fun rejectedFreezeRequestShowsItsMessageAndAddsNothing() {
        fileFreezeRequest("F-2")
        ui.review("F-2", "rejected")
        ui.see("تم رفض الدفع")
        assertEquals(0, freezes())
    }
}
