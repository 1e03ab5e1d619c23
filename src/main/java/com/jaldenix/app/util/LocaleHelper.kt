/*
 * Stores a chosen language code in private shared preferences and builds contexts whose resources
 * use it. applyLocale reads the stored code and, when one exists, passes it to updateResources; an
 * empty code returns the context unchanged, so the system locale stays in force. isArabic and
 * getCurrentLocale fall back to the default locale in the same way. restartActivity relaunches an
 * activity so it is rebuilt with the new configuration.
 */
package com.jaldenix.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {

    private const val PREFS_NAME = "jaldenix_locale"
    private const val KEY_LANGUAGE = "language"

    fun getLanguage(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_LANGUAGE, "") ?: ""
    }

    fun setLanguage(context: Context, language: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_LANGUAGE, language).apply()
    }

    fun applyLocale(context: Context): Context {
        val language = getLanguage(context)
        if (language.isEmpty()) {
            return context
        }
        return updateResources(context, language)
    }

    fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        // This also replaces the process-wide default Locale, so later Locale.getDefault calls
        // anywhere return this language.
        Locale.setDefault(locale)

        // The current configuration is copied, so the original resources are left as they are.
        // Only the copy gets the locale and its layout direction, which is right-to-left for ar.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)

        return context.createConfigurationContext(config)
    }

    fun restartActivity(activity: Activity) {
        val intent = Intent(activity, activity.javaClass)
        // CLEAR_TOP with NEW_TASK, then finish(), replaces the running instance with a fresh one
        // that picks up the new locale.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    fun isArabic(context: Context): Boolean {
        val language = getLanguage(context)
        return if (language.isNotEmpty()) {
            language == "ar"
        } else {
            Locale.getDefault().language == "ar"
        }
    }

    fun getCurrentLocale(context: Context): Locale {
        val language = getLanguage(context)
        return if (language.isNotEmpty()) {
            Locale(language)
        } else {
            Locale.getDefault()
        }
    }
}
