/*
 * Schedules a session-start notification through NotificationWorker and checks that nothing is
 * posted while the work waits. It then uses WorkManager's test driver to mark the initial delay as
 * met, and expects the work to have succeeded with exactly one notification whose title, body and
 * channel name come from resources.
 */
package com.jaldenix.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.jaldenix.app.worker.NotificationWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NotificationWorkerTest {

    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun scheduledSessionStartPostsItsNotificationOnceTheDelayIsMet() {
        val app = TestSupport.app
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = shadowOf(manager)
        NotificationWorker.scheduleSessionStart(app, "Physics", 30)

        // single fails if any other work with this tag is enqueued.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorker.TAG).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(notifications.allNotifications.isEmpty())

        // Marking the delay as met lets the worker run. The SUCCEEDED check right after expects it
        // to have finished by then.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)

        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state)
        val posted = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.notif_session_start_title), posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(
            app.getString(R.string.notif_session_start_body, "Physics"),
            posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        )
        // The notification's channel must exist and carry the resource name.
        assertEquals(app.getString(R.string.notif_channel_name), manager.getNotificationChannel(posted.channelId).name)
    }
}
