package com.jaldenix.app

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import com.google.firebase.auth.FirebaseAuth
import com.jaldenix.app.ui.navigation.JaldenixNavGraph
import com.jaldenix.app.ui.theme.JaldenixTheme
import com.jaldenix.app.util.LocaleHelper
import com.jaldenix.app.viewmodel.DashboardViewModel
import kotlinx.coroutines.flow.first

/**
 * The launcher: Auth when signed out, Onboarding while no finished user is stored, else Dashboard.
 */
class MainActivity : ComponentActivity() {

    private val dashboardViewModel: DashboardViewModel by viewModels()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isSignedIn = FirebaseAuth.getInstance().currentUser != null
        setContent {
            JaldenixTheme {
                // null until the stored user has been read; read once, so the start screen is
                // picked once.
                val onboarded by produceState<Boolean?>(null) {
                    value = dashboardViewModel.isOnboardingComplete().first()
                }
                onboarded?.let { JaldenixNavGraph(showOnboarding = !it, isSignedIn = isSignedIn) }
            }
        }
    }
}
