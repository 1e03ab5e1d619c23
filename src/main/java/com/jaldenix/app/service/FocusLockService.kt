/*
 * Runs a timed focus session as a foreground service. Every 500 ms it checks whether another
 * launchable app is in the foreground. When one is and no phone call is in progress, it vibrates
 * and brings up FocusLockOverlayActivity with the seconds still left. The companion's start()
 * saves the session end time in shared preferences before starting the service, and onStartCommand
 * uses that time when the system restarts the service without an intent. stop() clears the saved
 * time and stops the service, and onDestroy cancels the monitoring coroutine.
 */
package com.jaldenix.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.telephony.TelephonyManager
import androidx.core.app.NotificationCompat
import com.jaldenix.app.R
import com.jaldenix.app.ui.screens.focus.FocusLockOverlayActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FocusLockService : Service() {

    companion object {
        const val EXTRA_DURATION_MINUTES = "duration_minutes"
        const val EXTRA_SUBJECT_NAME = "subject_name"
        const val CHANNEL_ID = "focus_lock_channel"
        const val NOTIFICATION_ID = 1001
        const val PREF_END_TIME = "focus_end_time"
        const val PREF_NAME = "focus_lock_prefs"

        /**
         * The end time is stored first so that a sticky restart can recover the session length.
         * For example, 25 minutes adds 1,500,000 ms to the current time.
         */
        fun start(context: Context, durationMinutes: Int, subjectName: String = "Focus Mode") {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val endTime = System.currentTimeMillis() + (durationMinutes * 60 * 1000L)
            prefs.edit().putLong(PREF_END_TIME, endTime).apply()

            val intent = Intent(context, FocusLockService::class.java).apply {
                putExtra(EXTRA_DURATION_MINUTES, durationMinutes)
                putExtra(EXTRA_SUBJECT_NAME, subjectName)
            }
            context.startForegroundService(intent)
        }

        fun stop(context: Context) {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            // With the saved time cleared, a later onStartCommand with a null intent reads 0 and
            // falls back to the default duration.
            prefs.edit().remove(PREF_END_TIME).apply()
            context.stopService(Intent(context, FocusLockService::class.java))
        }
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope. Default moves the
     * polling off the main thread.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var monitorJob: Job? = null
    /**
     * This value is written on every monitoring tick and read by launchOverlay on the same
     * coroutine.
     */
    private var remainingSeconds: Long = 0L

    private var startTimeMs: Long = 0L
    private var durationMs: Long = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val durationMinutes = intent?.getIntExtra(EXTRA_DURATION_MINUTES, 25) ?: 25
        val subjectName = intent?.getStringExtra(EXTRA_SUBJECT_NAME) ?: "Focus Mode"

        // Timing is reset on every start command, so calling start() again begins a new session
        // from now.
        durationMs = durationMinutes * 60 * 1000L
        startTimeMs = System.currentTimeMillis()
        // A sticky restart brings no intent: the end time that start() stored keeps the session's
        // length.
        val endTime = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(PREF_END_TIME, 0L)
        // Example: start() at 10:00 for 25 minutes stores 10:25, and a restart at 10:10 gives 15
        // minutes. If the end time has already passed, durationMs becomes negative, and
        // remainingSeconds then stays clamped at 0.
        if (intent == null && endTime > 0) durationMs = endTime - startTimeMs

        val notification = createNotification(durationMinutes, subjectName)
        // A service started with startForegroundService must call startForeground soon after, or
        // the system stops it.
        startForeground(NOTIFICATION_ID, notification)

        startMonitoring()
        return START_STICKY
    }

    private fun startMonitoring() {
        // Cancelling the previous loop keeps repeated start commands from running two polling
        // loops at once.
        monitorJob?.cancel()
        monitorJob = serviceScope.launch {
            while (isActive) {
                val now = System.currentTimeMillis()
                val elapsed = now - startTimeMs
                // Integer division truncates. With 1,500,000 ms total and 600,500 ms elapsed, this
                // gives 899 seconds.
                remainingSeconds = maxOf(0, (durationMs - elapsed) / 1000)

                // The overlay is launched again on every tick for as long as the condition holds.
                if (isUserLeavingApp() && !isCallActive()) {
                    launchOverlay()
                }
                delay(500)
            }
        }
    }

    private fun isCallActive(): Boolean {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Both ringing and off-hook count as a call.
        return tm.callState != TelephonyManager.CALL_STATE_IDLE
    }

    /**
     * The app used most recently in the last 60 seconds is treated as the foreground one. Without
     * usage access the stats come back empty, and the method returns false. The service's own
     * package, packages with no launch intent and the system UI are all ignored.
     */
    private fun isUserLeavingApp(): Boolean {
        val usm = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        val stats = usm.queryUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            now - 60_000,
            now
        )
        val foreground = stats?.maxByOrNull { it.lastTimeUsed }
        return foreground != null &&
               foreground.packageName != packageName &&
               packageManager.getLaunchIntentForPackage(foreground.packageName) != null &&
               foreground.packageName != "com.android.systemui"
    }

    private fun launchOverlay() {
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))

        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP with
        // SINGLE_TOP reuses an existing overlay instead of stacking a new copy on each tick.
        val overlayIntent = Intent(this, FocusLockOverlayActivity::class.java)
            .apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                putExtra(FocusLockOverlayActivity.EXTRA_REMAINING_SECONDS, remainingSeconds)
            }
        startActivity(overlayIntent)
    }

    override fun onDestroy() {
        monitorJob?.cancel()
        serviceScope.cancel()
        super.onDestroy()
    }

    private fun createNotification(durationMinutes: Int, subjectName: String): Notification {
        // Tapping the notification brings the app's launcher activity to the front; the intent may
        // be null if no launcher entry exists.
        val intent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // FLAG_IMMUTABLE is mandatory for PendingIntents on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("🔒 وضع التركيز - Focus Mode")
            .setContentText("$subjectName - $durationMinutes دقيقة | لا تغادر التطبيق!")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }

    private fun createNotificationChannel() {
        // The channel is created in onCreate so it exists before startForeground posts to it.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Focus Lock",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Keeps focus mode active and prevents app switching"
            setShowBadge(false)
        }
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // When the user swipes the task away from recents, the app's launcher activity is started
        // again.
        val restartIntent = packageManager.getLaunchIntentForPackage(packageName)
            ?.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        if (restartIntent != null) {
            startActivity(restartIntent)
        }
        super.onTaskRemoved(rootIntent)
    }
}
