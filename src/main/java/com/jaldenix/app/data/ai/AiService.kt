/*
 * Builds chat-completion requests for three uses: a subject list, a weekly study plan and a free
 * chat. Each one goes through the private complete call, which posts JSON on the IO dispatcher and
 * returns the first choice's text. The public methods differ only in their system prompt and
 * message list. The language rule appended to every prompt picks Arabic for "ar" and English for
 * any other code. Subject replies are cleaned into distinct names, while the schedule reply is
 * handed back as raw text for the caller to parse. baseUrl is volatile and read at each call, so a
 * change applies to the next request.
 */
package com.jaldenix.app.data.ai

import com.jaldenix.app.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Calls an OpenAI-style chat-completions service at [baseUrl]. Any failure (nothing listening, an
 * HTTP error, a reply that is not the expected JSON) gives an empty list or null, so the callers
 * fall back to their local data.
 */
object AiService {

    /** The service's address; runs and tests point it at the server they use. */
    @Volatile
    var baseUrl: String = BuildConfig.AI_BASE_URL

    /**
     * Model name placed in every request body.
     */
    private const val MODEL = "gpt-4o-mini"
    /**
     * Connect waits at most 3 s and each read at most 10 s. Either timeout throws, and the catch
     * turns that into null.
     */
    private const val CONNECT_TIMEOUT_MS = 3_000
    private const val READ_TIMEOUT_MS = 10_000

    /** A line longer than this, or with a colon, is prose around the list, not a subject name. */
    private const val MAX_SUBJECT_NAME_LENGTH = 40

    /**
     * Returns the cleaned subject names in reply order, or an empty list when the call fails.
     */
    suspend fun getSubjectsForSchool(
        educationStage: String,
        schoolType: String,
        gradeYear: Int,
        language: String
    ): List<String> {
        // The elvis return makes any failure in complete an empty list rather than an exception.
        val reply = complete(
            "You list the school subjects a student in Egypt studies. Reply with the subject names " +
                "only, one per line, with no numbering and no other text. " + languageRule(language),
            listOf("user" to "Education stage: $educationStage\nSchool type: $schoolType\nGrade year: $gradeYear")
        ) ?: return emptyList()
        // Each line is trimmed, then loses a leading bullet and a leading "1." or "2)" number. For
        // example, "- 1. Math" trims to "1. Math", and the regex leaves "Math". Lines left empty,
        // longer than 40 chars or holding a colon (such as "Here are the subjects:") are dropped,
        // and distinct keeps the first of any repeats.
        return reply.lines()
            .map { it.trim().trimStart('-', '*', '•').trim().replace(Regex("^\\d+[.)]\\s*"), "") }
            .filter { it.isNotEmpty() && it.length <= MAX_SUBJECT_NAME_LENGTH && ':' !in it }
            .distinct()
    }

    /**
     * Returns the reply text unparsed, or null on failure. Nothing here checks that it really is
     * the JSON array the prompt asks for.
     */
    suspend fun generateSchedule(
        educationStage: String,
        schoolType: String,
        gradeYear: Int,
        subjects: List<String>,
        schoolStartHour: Int,
        schoolEndHour: Int,
        preferredSessionMinutes: Int,
        preferredStudyTime: String,
        language: String
    ): String? = complete(
        "You plan a student's study sessions for one week. Reply with only a JSON array of objects " +
            "{\"subject\": string, \"dayOfWeek\": 1 (Monday) to 7 (Sunday), \"startHour\": 0-23, " +
            "\"startMinute\": 0-59, \"duration\": minutes, \"type\": \"study\" or \"break\"}, using the " +
            "subject names exactly as given and no time within school hours. " + languageRule(language),
        listOf(
            "user" to "Education stage: $educationStage\nSchool type: $schoolType\nGrade year: $gradeYear\n" +
                "Subjects: ${subjects.joinToString(", ")}\n" +
                "School hours: $schoolStartHour:00 to $schoolEndHour:00\n" +
                "Session length: $preferredSessionMinutes minutes\nPreferred study time: $preferredStudyTime"
        )
    )

    /**
     * Every role other than "user" is sent as "assistant", so the only system message is the
     * prompt built here. The language defaults to Arabic.
     */
    suspend fun chat(messages: List<ChatMessage>, language: String = "ar"): String? = complete(
        "You are a study assistant for school and university students. Answer clearly and briefly. " +
            languageRule(language),
        messages.map { (if (it.role == "user") "user" else "assistant") to it.content }
    )

    /**
     * Only the exact code "ar" selects Arabic.
     */
    private fun languageRule(language: String) =
        if (language == "ar") "Write in Arabic." else "Write in English."

    /** Sends the system prompt and the messages; returns the reply's text, or null on any failure. */
    private suspend fun complete(system: String, messages: List<Pair<String, String>>): String? =
        withContext(Dispatchers.IO) {
            // The outer try also covers building the URL and opening the connection, so a
            // malformed baseUrl yields null too.
            try {
                // The system message goes first, followed by the caller's messages in their given
                // order.
                val all = JSONArray().put(JSONObject().put("role", "system").put("content", system))
                messages.forEach { (role, content) -> all.put(JSONObject().put("role", role).put("content", content)) }
                val body = JSONObject().put("model", MODEL).put("messages", all).toString()

                // Trailing slashes are trimmed off the base, so the path never gets a doubled
                // slash.
                val connection = URL(baseUrl.trimEnd('/') + "/v1/chat/completions").openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.connectTimeout = CONNECT_TIMEOUT_MS
                    connection.readTimeout = READ_TIMEOUT_MS
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.setRequestProperty("Authorization", "Bearer ${BuildConfig.AI_API_KEY}")
                    // toByteArray encodes as UTF-8 by default, matching the charset in the
                    // Content-Type header.
                    connection.outputStream.use { it.write(body.toByteArray()) }
                    // Any status other than 200 returns null without reading the body, and the
                    // finally block still disconnects.
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
                    val reply = connection.inputStream.bufferedReader().use { it.readText() }
                    // Reads choices[0].message.content. A missing key throws a JSONException,
                    // which the catch handles, and blank content becomes null.
                    JSONObject(reply).getJSONArray("choices").getJSONObject(0)
                        .getJSONObject("message").getString("content").trim().ifEmpty { null }
                } finally {
                    // Runs on every path out of the inner try, including the early return for a
                    // bad status.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                // Every Exception thrown above, whether I/O, HTTP or JSON, ends here as null.
                null
            }
        }
}
