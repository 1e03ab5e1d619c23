package com.jaldenix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldenix.app.data.ai.AiService
import com.jaldenix.app.stubs.AiStandInServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): MainActivity under Robolectric with the stand-ins running; prints the
 * text the first screen shows and saves target/start-screen.png. Not a test: surefire's default
 * includes leave it out, `-Dtest=StartApp` runs it.
 *
 * The activity runs on its own dispatchers, not a compose test rule's: MainActivity picks its first
 * screen once the stored user has been read on Room's thread, and the rule's dispatcher would go on
 * composing on that thread.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test fun start() {
        AiService.baseUrl = AiStandInServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        val deadline = System.currentTimeMillis() + 30_000
        var texts = screenTexts(root)
        while (texts.isEmpty()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("The first screen showed no text within 30 s")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            texts = screenTexts(root)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        println("=== Jaldenix: the screen shows ===")
        texts.forEach { println(it) }
        val file = File("target/start-screen.png")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${file.absolutePath} ===")
    }

    private fun screenTexts(view: View): List<String> = when (view) {
        is ViewRootForTest -> nodeTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodeTexts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { nodeTexts(it) }
}
