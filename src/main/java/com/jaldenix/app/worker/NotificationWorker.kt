/*
 * Schedules study notifications as delayed one-time WorkManager jobs and posts them when the jobs
 * run. Every schedule method in the companion goes through enqueue. enqueue packs a type and
 * subject name into the input data, tags the job with a shared tag plus its type, and gives it a
 * unique name built from type, subject and due minute. doWork reads the type back, picks the
 * matching title and body strings, creates the channel and posts a high-priority notification that
 * opens the launcher activity.
 */
package com.jaldenix.app.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.jaldenix.app.R
import java.util.concurrent.TimeUnit

/**
 * Posts one study notification (session start, reminder, session end or break end) when its
 * delayed one-time work runs.
 */
class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        /**
         * Every job carries this tag, so all scheduled study notifications can be found or
         * cancelled as one group.
         */
        const val TAG = "jaldenix_notification"
        const val CHANNEL_ID = "study_sessions_channel"
        private const val KEY_TYPE = "type"
        private const val KEY_SUBJECT_NAME = "subject_name"
        private const val TYPE_SESSION_START = "session_start"
        private const val TYPE_REMINDER = "reminder"
        private const val TYPE_SESSION_END = "session_end"
        private const val TYPE_BREAK_END = "break_end"

        fun scheduleSessionStart(context: Context, subjectName: String, delayMinutes: Int) =
            enqueue(context, TYPE_SESSION_START, subjectName, delayMinutes.toLong())

        fun scheduleSessionReminder(context: Context, subjectName: String, delayMinutes: Int) =
            enqueue(context, TYPE_REMINDER, subjectName, delayMinutes.toLong())

        /**
         * The end notice names no subject, and its body uses notif_session_end_body_simple, which
         * takes no argument.
         */
        fun scheduleSessionEnd(context: Context, durationMinutes: Int) =
            enqueue(context, TYPE_SESSION_END, "", durationMinutes.toLong())

        /**
         * This works because enqueue also tags each job with its type, so it drops every pending
         * session end whatever its unique name or due minute.
         */
        fun cancelSessionEnd(context: Context) =
            WorkManager.getInstance(context).cancelAllWorkByTag(TYPE_SESSION_END)

        fun scheduleBreakEnd(context: Context, delayMinutes: Long) =
            enqueue(context, TYPE_BREAK_END, "", delayMinutes)

        private fun enqueue(context: Context, type: String, subjectName: String, delayMinutes: Long) {
            val request = OneTimeWorkRequest.Builder(NotificationWorker::class.java)
                .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
                .setInputData(
                    Data.Builder()
                        .putString(KEY_TYPE, type)
                        .putString(KEY_SUBJECT_NAME, subjectName)
                        .build()
                )
                .addTag(TAG)
                .addTag(type)
                .build()
            // The dashboard schedules again on every data change: one work per kind, subject and
            // due minute, so a notification is never queued twice.
            val dueMinute = System.currentTimeMillis() / 60_000 + delayMinutes
            // KEEP leaves an existing job with the same name in place. Example: a Math reminder
            // scheduled with delay 15 at epoch minute 28,000,000 is named reminder:Math:28000015.
            // A repeat call one minute later with delay 14 gets the same name and is ignored.
            WorkManager.getInstance(context)
                .enqueueUniqueWork("$type:$subjectName:$dueMinute", ExistingWorkPolicy.KEEP, request)
        }
    }

    override fun doWork(): Result {
        val context = applicationContext
        val subjectName = inputData.getString(KEY_SUBJECT_NAME).orEmpty()
        // A missing or unknown type fails the work without posting anything, and WorkManager does
        // not retry a failed result.
        val (title, body) = when (inputData.getString(KEY_TYPE)) {
            TYPE_SESSION_START -> context.getString(R.string.notif_session_start_title) to
                context.getString(R.string.notif_session_start_body, subjectName)
            TYPE_REMINDER -> context.getString(R.string.notif_reminder_title) to
                context.getString(R.string.notif_reminder_body, subjectName)
            TYPE_SESSION_END -> context.getString(R.string.notif_session_end_title) to
                context.getString(R.string.notif_session_end_body_simple)
            TYPE_BREAK_END -> context.getString(R.string.notif_break_title) to
                context.getString(R.string.notif_break_body)
            else -> return Result.failure()
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This runs on every job. Creating a channel whose id already exists does not reset the
        // importance the user chose; it only updates the name and description.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.notif_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply { description = context.getString(R.string.notif_channel_desc) }
        )

        // Tapping the notification opens the app's launcher activity.
        val pendingIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // NEW_TASK lets the activity start from the worker's non-activity context, and
            // CLEAR_TOP removes activities above it if the app is already running.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE. Request code 0 with
            // FLAG_UPDATE_CURRENT makes every notification share one PendingIntent and refresh it.
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // The id comes from this work's UUID, so notifications from different jobs get separate
        // ids and do not replace each other.
        manager.notify(id.hashCode(), notification)
        return Result.success()
    }
}
