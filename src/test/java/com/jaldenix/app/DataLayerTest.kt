/*
 * Calls DAOs, repositories and utility objects directly against the reset database, with no UI.
 * The tests cover session ordering and totals, streak counting and freezes measured from local
 * midnight, subscription expiry, the AI question quota and its reset, ScheduleGenerator's weekly
 * layout, and time formatting. JUnit builds a new instance for each test, so midnight is
 * recomputed every time.
 */
package com.jaldenix.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldenix.app.data.database.entity.AiChatUsage
import com.jaldenix.app.data.database.entity.StreakData
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.database.entity.Subject
import com.jaldenix.app.data.database.entity.Subscription
import com.jaldenix.app.data.database.entity.User
import com.jaldenix.app.data.repository.AiChatUsageRepository
import com.jaldenix.app.data.repository.StreakRepository
import com.jaldenix.app.data.repository.SubscriptionRepository
import com.jaldenix.app.util.ScheduleGenerator
import com.jaldenix.app.util.TimeFormatter
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    /**
     * The length of a day in milliseconds: 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L
    private val midnight = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Before fun setUp() = TestSupport.reset()

    @Test fun studySessionQueries() = runBlocking {
        val db = TestSupport.db()
        val math = db.subjectDao().insertSubject(Subject(name = "Math"))
        val dao = db.studySessionDao()
        dao.insertSessions(listOf(
            StudySession(subjectId = math, dayOfWeek = 2, startHour = 17, startMinute = 30, durationMinutes = 40),
            StudySession(subjectId = math, dayOfWeek = 2, startHour = 9, durationMinutes = 25, isCompleted = true, completedAt = 2000),
            StudySession(subjectId = math, dayOfWeek = 2, startHour = 17, startMinute = 5, durationMinutes = 30),
            StudySession(subjectId = math, dayOfWeek = 3, startHour = 8, durationMinutes = 50, isCompleted = true, completedAt = 1000)
        ))
        val monday = dao.getSessionsByDay(2).first()
        assertEquals(listOf(9 to 0, 17 to 5, 17 to 30), monday.map { it.startHour to it.startMinute })
        // The earliest unfinished session on day 2 starts at 17:05. Day 3 holds only a completed
        // session, so it has none.
        assertEquals(5, dao.getNextPendingSession(2)!!.startMinute)
        assertNull(dao.getNextPendingSession(3))
        // Only completedAt 2000 is returned for a bound of 1000, so the value equal to the bound
        // is excluded.
        assertEquals(listOf(2000L), dao.getCompletedSessionsSinceSync(1000).map { it.completedAt })
        // Only completed sessions count: 25 + 50 = 75. The pending 40 and 30 minutes are left out.
        assertEquals(75, dao.getTotalStudyMinutesSince(0))
        assertEquals(1, dao.getCompletedSessionsForDay(2))
        assertEquals(3, dao.getTotalSessionsForDay(2))
        // Both completed sessions count here, so this query includes completedAt 1000 at the
        // bound, unlike the one above.
        assertEquals(75, dao.getSubjectStudyTimeSince(1000).single { it.subjectName == "Math" }.total)
        // Only the two completed sessions remain.
        dao.deleteIncomplete()
        assertEquals(2, dao.getAllSessionsSync().size)
    }

    @Test fun streakCountsConsecutiveDays() = runBlocking {
        val repo = StreakRepository(TestSupport.db().streakDao())
        repo.updateStreakOnSessionComplete()
        assertEquals(1, repo.getStreakSync()!!.currentStreak)
        repo.updateStreakOnSessionComplete() // same day keeps it
        assertEquals(1, repo.getStreakSync()!!.currentStreak)
        // lastStudyDate is one minute after yesterday's midnight, which counts as yesterday.
        repo.updateStreak(repo.getStreakSync()!!.copy(currentStreak = 3, lastStudyDate = midnight - day + 60_000))
        repo.updateStreakOnSessionComplete() // yesterday: adds one
        assertEquals(4, repo.getStreakSync()!!.currentStreak)
        // Three days back breaks the streak, and longestStreak keeps the 4.
        repo.updateStreak(repo.getStreakSync()!!.copy(lastStudyDate = midnight - 3 * day))
        repo.updateStreakOnSessionComplete() // a gap breaks it
        val s = repo.getStreakSync()!!
        assertEquals(1, s.currentStreak)
        assertEquals(4, s.longestStreak)
    }

    @Test fun streakFreezesCoverMissedDaysOrNot() = runBlocking {
        val repo = StreakRepository(TestSupport.db().streakDao())
        // Last study at midnight three days ago: two days missed before yesterday.
        repo.insertStreak(StreakData(currentStreak = 5, lastStudyDate = midnight - 3 * day, availableFreezes = 2))
        // Two missed days use both freezes. The streak of 5 is kept, and lastStudyDate moves to
        // yesterday's midnight.
        repo.checkAndResetStreak()
        var s = repo.getStreakSync()!!
        assertEquals(5, s.currentStreak)
        assertEquals(0, s.availableFreezes)
        assertEquals(midnight - day, s.lastStudyDate)
        repo.updateStreak(s.copy(lastStudyDate = midnight - 3 * day, availableFreezes = 1))
        // One freeze cannot cover two missed days, so the streak drops to 0 and the freeze is
        // kept.
        repo.checkAndResetStreak()
        s = repo.getStreakSync()!!
        assertEquals(0, s.currentStreak)
        assertEquals(1, s.availableFreezes)
        // Last study late two days ago: only yesterday was missed, and one freeze covers it.
        repo.updateStreak(s.copy(currentStreak = 5, lastStudyDate = midnight - 2 * day + 22 * 60 * 60 * 1000L))
        repo.checkAndResetStreak()
        s = repo.getStreakSync()!!
        assertEquals(5, s.currentStreak)
        assertEquals(0, s.availableFreezes)
        repo.addFreeze()
        assertEquals(1, repo.getStreakSync()!!.availableFreezes)
    }

    @Test fun subscriptionActivatesAndExpires() = runBlocking {
        val dao = TestSupport.db().subscriptionDao()
        val repo = SubscriptionRepository(dao)
        assertFalse(repo.isSubscribed())
        repo.activateSubscription()
        assertTrue(repo.isSubscribed())
        val sub = dao.getSubscriptionSync()!!
        // The expiry minus the activation time equals the constant duration.
        assertEquals(SubscriptionRepository.SUBSCRIPTION_DURATION_MS, sub.expiresAt!! - sub.activatedAt!!)
        // An expiry in the past makes isSubscribed false and also marks the stored row inactive.
        dao.insertSubscription(sub.copy(expiresAt = System.currentTimeMillis() - 1))
        assertFalse(repo.isSubscribed())
        assertFalse(dao.getSubscriptionSync()!!.isActive)
        // A null expiry also counts as not subscribed, even when isActive is true.
        dao.insertSubscription(Subscription(id = sub.id, isActive = true, expiresAt = null))
        assertFalse(repo.isSubscribed())
    }

    @Test fun aiChatUsageCountsAndResets() = runBlocking {
        val dao = TestSupport.db().aiChatUsageDao()
        val repo = AiChatUsageRepository(dao)
        // canAskQuestion returns the number of questions left, starting at 25.
        assertEquals(25, repo.canAskQuestion()) // first use creates the row
        repo.incrementQuestionCount(); repo.incrementQuestionCount()
        assertEquals(23, repo.canAskQuestion())
        dao.updateUsage(dao.getUsageSync()!!.copy(questionCount = 25))
        assertEquals(0, repo.canAskQuestion())
        // A reset date one full RESET_PERIOD_MS back is old enough to trigger the reset that
        // zeroes the count.
        val old = System.currentTimeMillis() - AiChatUsageRepository.RESET_PERIOD_MS
        dao.insertUsage(AiChatUsage(id = dao.getUsageSync()!!.id, questionCount = 25, lastResetDate = old))
        assertEquals(25, repo.canAskQuestion())
        assertEquals(0, dao.getUsageSync()!!.questionCount)
    }

    @Test fun scheduleGeneratorBuildsTheWeek() {
        val subjects = listOf(Subject(id = 1, name = "Physics", difficulty = 5), Subject(id = 2, name = "Art", difficulty = 1))
        val morning = User(preferredStudyTime = "morning", schoolEndHour = 14, preferredSessionMinutes = 25)
        val week = ScheduleGenerator.generateWeeklySchedule(ScheduleGenerator.ScheduleConfig(morning, subjects))
        val monday = week.filter { it.dayOfWeek == 1 }
        // With school ending at 14 and a morning preference, Monday starts at 15:00.
        assertEquals(15 to 0, monday.first().startHour to monday.first().startMinute)
        val study = monday.filter { it.sessionType == "study" }
        // 240 / 25 = 9.6 minutes, which rounds down to 9 sessions.
        assertEquals(9, study.size) // 4 h / 25 min
        // The hardest subject, at difficulty 5, takes Monday's first two study slots.
        assertEquals(listOf("Physics", "Physics", "Art"), study.take(3).map { it.subjectName })
        val breaks = monday.filter { it.sessionType == "break" }.map { it.durationMinutes }
        assertEquals(8, breaks.size) // none after the last session
        // The first three breaks last 5 minutes and the fourth lasts 15.
        assertEquals(listOf(5, 5, 5, 15), breaks.take(4))
        assertEquals("play", monday.last().sessionType)
        assertEquals(30, monday.last().durationMinutes)
        assertEquals(7, week.map { it.dayOfWeek }.distinct().size)
        // Day 2 starts with Art, so the subject order differs from Monday's.
        assertEquals(listOf("Art", "Physics"), week.filter { it.dayOfWeek == 2 && it.sessionType == "study" }.take(2).map { it.subjectName })
        val evening = morning.copy(preferredStudyTime = "evening", preferredSessionMinutes = 60)
        val eve = ScheduleGenerator.generateWeeklySchedule(ScheduleGenerator.ScheduleConfig(evening, subjects)).filter { it.dayOfWeek == 1 }
        // The evening preference with 60-minute sessions starts at 16:00 and fits four study
        // sessions.
        assertEquals(16, eve.first().startHour)
        assertEquals(4, eve.count { it.sessionType == "study" })
        assertTrue(ScheduleGenerator.generateWeeklySchedule(ScheduleGenerator.ScheduleConfig(morning, emptyList())).isEmpty())
    }

    @Test fun timeFormatter() {
        // Hour 0 prints as 12 AM and hour 12 as 12 PM.
        assertEquals("12:05 AM", TimeFormatter.formatTime12h(0, 5))
        assertEquals("12:00 PM", TimeFormatter.formatTime12h(12, 0))
        // Arabic output keeps 12-hour numbers and uses its own suffix.
        assertEquals("1:30 م", TimeFormatter.formatSessionTime(13, 30, "ar"))
    }
}
