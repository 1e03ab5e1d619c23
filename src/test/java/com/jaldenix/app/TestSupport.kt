package com.jaldenix.app

import android.app.Application
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.jaldenix.app.data.ai.AiService
import com.jaldenix.app.data.database.AppDatabase
import com.jaldenix.app.data.database.entity.User
import com.jaldenix.app.stubs.AiStandInServer
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking

/** Shared @Before steps: a fresh database, test WorkManager, signed out, AI at the stand-in. */
object TestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun reset() {
        // The database singleton and its file outlive a Robolectric test: each test starts empty.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        app.deleteDatabase("jaldenix_database")
        db() // now, before anything left over from the last test can open the old file
        // lifecycle caches the first test's Application in its shared factory; ViewModels must get this one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app,
            Configuration.Builder().setMinimumLoggingLevel(Log.DEBUG).setExecutor(SynchronousExecutor()).build()
        )
        FirebaseAuth.getInstance().signOut()
        Locale.setDefault(Locale.US) // LocaleHelper sets the process-wide default when a test picks Arabic
        AiService.baseUrl = AiStandInServer.start()
    }

    fun db(): AppDatabase = AppDatabase.getDatabase(app)

    /** Signs the local account in through the Google and Auth stand-ins, as the sign-in screen does. */
    fun signIn() {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(app.getString(R.string.default_web_client_id)).requestEmail().build()
        val account = GoogleSignIn.getClient(app, options).silentSignIn().result
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
    }

    /** Signed in with a finished user stored, so MainActivity starts on Dashboard. */
    fun onboarded(user: User = User(onboardingCompleted = true)): Long {
        signIn()
        return runBlocking { db().userDao().insertUser(user) }
    }

    /** Monday 1 .. Sunday 7, as the ViewModels number today. */
    fun today(): Int = Calendar.getInstance().get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }
}
