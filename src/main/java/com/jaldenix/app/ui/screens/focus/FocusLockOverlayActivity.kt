/*
 * Shows a full-screen dark overlay that tells the user apps are locked until focus mode ends, with
 * a countdown and a button back to the main app. The activity reads the remaining seconds from its
 * launching intent once, in onCreate, and passes them to FocusLockOverlay. That composable keeps
 * its own countdown state, which a CountDownTimer drives. Both the button and the back key go
 * through returnToJaldenix, which brings MainActivity forward and removes the overlay's task.
 */
package com.jaldenix.app.ui.screens.focus

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaldenix.app.MainActivity
import com.jaldenix.app.ui.theme.JaldenixTheme
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.ui.theme.textTertiary

class FocusLockOverlayActivity : ComponentActivity() {
    companion object {
        /**
         * Intent extra key that holds the remaining focus time in seconds, read as a Long.
         */
        const val EXTRA_REMAINING_SECONDS = "remaining_seconds"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent or a missing extra both give 0, which starts no timer and hides the
        // countdown.
        val remainingSeconds = intent?.getLongExtra(EXTRA_REMAINING_SECONDS, 0L) ?: 0L

        setContent {
            JaldenixTheme {
                FocusLockOverlay(
                    remainingSeconds = remainingSeconds,
                    onReturnToApp = { returnToJaldenix() },
                )
            }
        }
    }

    private fun returnToJaldenix() {
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
        // SINGLE_TOP hands the intent to it if it is already on top.
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            )
        }
        startActivity(intent)
        // finishAndRemoveTask also takes this overlay's task out of recents, which a plain finish
        // would not do.
        finishAndRemoveTask()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        returnToJaldenix()
    }
}

@Composable
private fun FocusLockOverlay(
    remainingSeconds: Long,
    onReturnToApp: () -> Unit
) {
    // Seeded from the intent value and after that changed only by the timer; remember keeps it
    // across recompositions.
    val timeLeft = remember { mutableLongStateOf(remainingSeconds) }
    
    // Keyed on remainingSeconds, so it runs again only when that value changes. Zero or a negative
    // value starts no timer.
    LaunchedEffect(remainingSeconds) {
        if (remainingSeconds > 0) {
            // Ticks every 1000 ms over a total of remainingSeconds * 1000 ms, so 90 s gives a
            // 90000 ms timer.
            object : CountDownTimer(remainingSeconds * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, so 89500 ms left shows as 89 s.
                    timeLeft.longValue = millisUntilFinished / 1000
                }
                override fun onFinish() {
                    // Sets exactly 0, which hides the countdown block below.
                    timeLeft.longValue = 0
                }
            }.start()
        }
    }
    
    // Splits the value for display, so 125 s gives 2 and 5, shown as 02:05. Minutes are not
    // carried into hours, so 3700 s shows as 61:40.
    val minutes = timeLeft.longValue / 60
    val seconds = timeLeft.longValue % 60
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xE6121212))
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Lock Icon
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(96.dp),
            tint = orangePrimary
        )
        
        Spacer(modifier = Modifier.height(32.dp))
        
        // Title - Arabic
        Text(
            text = "🔒 التطبيقات مقفلة",
            color = textPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        
        Spacer(modifier = Modifier.height(12.dp))
        
        // Message - Arabic
        Text(
            text = "التطبيقات مقفلة حتى نهاية وضع التركيز",
            color = textSecondary,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        // Message - English
        Text(
            text = "Apps are locked until Focus Mode ends",
            color = textTertiary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        
        Spacer(modifier = Modifier.height(32.dp))
        
        // Time Left
        if (timeLeft.longValue > 0) {
            Text(
                text = String.format("%02d:%02d", minutes, seconds),
                color = orangePrimary,
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold
            )
            
            Spacer(modifier = Modifier.height(8.dp))
            
            Text(
                text = "متبقي على نهاية التركيز",
                color = textTertiary,
                fontSize = 14.sp
            )
        }
        
        Spacer(modifier = Modifier.height(48.dp))
        
        // Return Button - Arabic
        Button(
            onClick = onReturnToApp,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = orangePrimary
            )
        ) {
            Text(
                text = "العودة إلى Jaldenix",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
