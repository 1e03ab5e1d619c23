/*
 * Drives the app through its main activity to check how free AI chat questions are counted and how
 * an approved Plus payment lifts the limit. Each test starts from TestSupport.reset and seeds the
 * usage row directly in the database. After that it works only through the UI, and it checks
 * results back in the database with runBlocking.
 */
package com.jaldenix.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldenix.app.data.database.entity.AiChatUsage
import com.jaldenix.app.data.database.entity.Subscription
import com.jaldenix.app.data.repository.SubscriptionRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class AiChatSubscriptionTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ui = MainActivityDriver(rule)
    private val db get() = TestSupport.db()

    @Before fun setUp() = TestSupport.reset()

    /**
     * This is null when no usage row exists, which is why openChat always inserts one first.
     */
    private fun counted() = runBlocking { db.aiChatUsageDao().getUsageSync()?.questionCount }
    private fun subscribed() = runBlocking { SubscriptionRepository(db.subscriptionDao()).isSubscribed() }

    /**
     * The stored count is seeded before launch so the chat reads it when it first shows. The test
     * then waits up to 5 seconds for the bottom tab before tapping it.
     */
    private fun openChat(counted: Int) {
        runBlocking { db.aiChatUsageDao().insertUsage(AiChatUsage(questionCount = counted)) }
        ui.launchSignedIn()
        val tab = ui.s(R.string.nav_ai_chat)
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription(tab).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(tab).performClick()
    }

    private fun send() = rule.onNodeWithContentDescription("Send").performClick()

    @Test fun aFreeQuestionGetsTheReplyAndCountsOne() {
        openChat(0)
        ui.type("What is photosynthesis")
        send()
        // The question's row and the stand-in's reply, which repeats its words.
        ui.see("photosynthesis", 2)
        assertEquals(1, counted())
        // One counted question leaves 24, so these tests treat 25 counted questions as the free
        // limit.
        ui.see("Free questions left: 24")
    }

    @Test fun atTheLimitOnlyAnApprovedPaymentLetsQuestionsThroughUncounted() {
        openChat(25)
        ui.type("Explain gravity")
        send()
        // Refused: the send button comes back with the question still in the field.
        rule.waitUntil(5000) { rule.onAllNodes(hasContentDescription("Send") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(1, ui.count("gravity"))
        // The refused question must not be counted.
        assertEquals(25, counted())

        ui.click("💎 Upgrade to Plus")
        ui.type("999")
        ui.click(ui.s(R.string.onboarding_next))
        // A three-digit number is turned down at step 1 with an Arabic error, and an empty code is
        // turned down at step 2.
        ui.see("رقم الهاتف غير صحيح")
        ui.type("01012345678")
        ui.click(ui.s(R.string.onboarding_next))
        ui.click("Confirm payment")
        ui.see("من فضلك أدخل كود التأكيد.")
        ui.type("P-1")
        ui.click("Confirm payment")
        ui.see("being reviewed")
        // Sending a code only files the request, and Plus stays off until it is reviewed.
        assertFalse(subscribed())

        ui.review("P-1", "approved")
        ui.see("Plus is active")
        assertTrue(subscribed())

        // Back returns to the chat, whose refresh picks up the new subscription. send() then sends
        // the question still left in the field, which now goes through uncounted.
        rule.onNodeWithContentDescription(ui.s(R.string.onboarding_back)).performClick()
        send()
        ui.see("gravity", 2)
        assertEquals(25, counted())
    }

    @Test fun anExpiredSubscriptionNoLongerCounts() {
        // The row says active but expired a millisecond ago. The assert after opening the chat
        // checks that reading it marks the row inactive.
        runBlocking { db.subscriptionDao().insertSubscription(Subscription(isActive = true, expiresAt = System.currentTimeMillis() - 1)) }
        openChat(25)
        ui.see("Upgrade to Plus")
        assertFalse(runBlocking { db.subscriptionDao().getSubscriptionSync()!!.isActive })
    }
}
