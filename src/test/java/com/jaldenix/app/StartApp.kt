package com.jaldenix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldenix.app.data.ai.AiService
import com.jaldenix.app.stubs.AiStandInServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): MainActivity under Robolectric with the stand-ins running; prints the
 * text the first screen shows and saves target/start-screen.png. Not a test: surefire's default
 * includes leave it out, `-Dtest=StartApp` runs it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val composeRule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        AiService.baseUrl = AiStandInServer.start()
        // MainActivity picks its first screen once the stored user has been read on Room's thread.
        var texts = emptyList<String>()
        try {
            composeRule.waitUntil(timeoutMillis = 30_000) {
                texts = composeRule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true)
                    .fetchSemanticsNodes()
                    .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
                texts.isNotEmpty()
            }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("The first screen showed no text within 30 s", e)
        }
        composeRule.waitForIdle()
        println("=== Jaldenix: the screen shows ===")
        texts.forEach { println(it) }
        val file = File("target/start-screen.png")
        val root = composeRule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${file.absolutePath} ===")
    }
}
