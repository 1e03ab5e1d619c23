package com.jaldenix.app

import android.app.Application
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.auth.FirebaseAuth
import com.jaldenix.app.data.ai.AiService
import com.jaldenix.app.data.database.AppDatabase
import com.jaldenix.app.stubs.AiStandInServer

/** Shared @Before steps: a fresh database, test WorkManager, signed out, AI at the stand-in. */
object TestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun reset() {
        // The database singleton outlives a Robolectric test; close it so each test gets a new file.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app,
            Configuration.Builder().setMinimumLoggingLevel(Log.DEBUG).setExecutor(SynchronousExecutor()).build()
        )
        FirebaseAuth.getInstance().signOut()
        AiService.baseUrl = AiStandInServer.start()
    }

    fun db(): AppDatabase = AppDatabase.getDatabase(app)
}
