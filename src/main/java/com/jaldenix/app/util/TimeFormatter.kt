/*
 * Formats 24-hour clock values as 12-hour text with a period label, using Arabic labels for "ar"
 * and AM/PM otherwise; formatSessionTime only forwards to formatTime12h.
 */
package com.jaldenix.app.util

object TimeFormatter {

    fun formatTime12h(hour: Int, minute: Int, language: String = "en"): String {
        val isAfternoon = hour >= 12
        // Examples: hour 0 gives 12 AM, hour 12 gives 12 PM, and 13:05 gives 1:05 PM; minutes are
        // zero-padded to two digits.
        val hour12 = when {
            hour == 0 -> 12
            hour > 12 -> hour - 12
            else -> hour
        }

        val amText = when (language) {
            "ar" -> "ص"
            else -> "AM"
        }

        val pmText = when (language) {
            "ar" -> "م"
            else -> "PM"
        }

        val period = if (isAfternoon) pmText else amText

        return "$hour12:${minute.toString().padStart(2, '0')} $period"
    }

    fun formatSessionTime(startHour: Int, startMinute: Int, language: String = "en"): String {
        return formatTime12h(startHour, startMinute, language)
    }
}
