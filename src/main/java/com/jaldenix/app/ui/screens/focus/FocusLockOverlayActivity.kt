package com.jaldenix.app.ui.screens.focus

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.jaldenix.app.MainActivity
import com.jaldenix.app.ui.theme.JaldenixTheme

class FocusLockOverlayActivity : ComponentActivity() {
    companion object {
        const val EXTRA_REMAINING_SECONDS = "remaining_seconds"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra or a null intent shows zero seconds remaining.
        val remainingSeconds = intent?.getLongExtra(EXTRA_REMAINING_SECONDS, 0L) ?: 0L

        setContent {
            JaldenixTheme {
                FocusLockOverlay(
                    remainingSeconds = remainingSeconds,
                    onOpenJaldenix = { returnToJaldenix() },
                )
            }
        }
    }

    private fun returnToJaldenix() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one.
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            )
        }
        startActivity(intent)
        // MainActivity is started first, then the overlay's task is finished and dropped from
        // recents.
        finishAndRemoveTask()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        returnToJaldenix()
    }
}
