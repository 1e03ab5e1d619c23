/*
 * Sign-in screen that obtains a Google account and exchanges its ID token for a Firebase Auth
 * session. A tap first tries a silent sign-in and falls back to the account picker. Both paths
 * feed their account task into one local function, which awaits it, signs in to Firebase and then
 * calls onAuthSuccess. isLoading swaps the button for a spinner from the tap until a failure
 * resets it. error holds the last failure's message and is cleared by the next tap. The success
 * path never resets isLoading, so the spinner stays until the caller leaves this screen.
 */
package com.jaldenix.app.ui.screens.auth

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.jaldenix.app.R
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.errorRed
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.util.LocaleHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@Composable
fun GoogleSignInScreen(onAuthSuccess: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both values live in remember, not rememberSaveable, so they survive recomposition but are
    // reset by a configuration change.
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Resolved here during composition, because stringResource is composable and cannot be called
    // from inside the coroutine below.
    val genericError = stringResource(R.string.error_generic)

    // The ID token is requested for the web client id, which is what Firebase Auth accepts.
    val client = remember {
        // DEFAULT_SIGN_IN already asks for the basic profile; requestEmail adds the email address.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // remember has no keys, so the client is built once and reused for as long as this screen
        // stays in composition.
        GoogleSignIn.getClient(context, options)
    }

    // Hands the Google account's ID token to Firebase Auth. Success leaves this screen; any
    // failure, from Google or from Firebase, shows its message and keeps the button.
    fun signInWithFirebase(accountTask: Task<GoogleSignInAccount>) {
        // The coroutine belongs to this composition's scope, so leaving the screen cancels any
        // sign-in still waiting.
        scope.launch {
            try {
                // await throws when the Google task failed, which sends control to the catch block
                // with that exception.
                val account = accountTask.await()
                // The second argument is an access token; only the ID token is passed.
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                FirebaseAuth.getInstance().signInWithCredential(credential).await()
                onAuthSuccess()
            } catch (e: Exception) {
                // The exception's own message is preferred, and the generic text is used only when
                // that message is null.
                error = e.message ?: genericError
                isLoading = false
            }
        }
    }

    // A cancelled picker comes back without an account, so its task fails and shows the error.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        signInWithFirebase(GoogleSignIn.getSignedInAccountFromIntent(result.data))
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text("🎓", fontSize = 72.sp)
        Spacer(Modifier.height(16.dp))
        Text(
            stringResource(R.string.app_name),
            style = MaterialTheme.typography.displaySmall,
            color = orangePrimary,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.onboarding_welcome_subtitle),
            style = MaterialTheme.typography.bodyLarge,
            color = textSecondary,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(48.dp))

        // The spinner replaces the button, so a second tap cannot start another sign-in while one
        // is pending.
        if (isLoading) {
            CircularProgressIndicator(color = orangePrimary)
        } else {
            Button(
                onClick = {
                    isLoading = true
                    error = null
                    // A silent sign-in reuses an account already chosen on this device; only
                    // when it fails is the account picker shown.
                    client.silentSignIn().addOnCompleteListener { task ->
                        if (task.isSuccessful) signInWithFirebase(task)
                        else launcher.launch(client.signInIntent)
                    }
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
            ) {
                Text(
                    if (LocaleHelper.isArabic(context)) "تسجيل الدخول بحساب Google" else "Sign in with Google",
                    color = textPrimary,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // The error is shown under the button and stays until the next tap clears it.
        error?.let {
            Spacer(Modifier.height(16.dp))
            Text(it, color = errorRed, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        }
    }
}
