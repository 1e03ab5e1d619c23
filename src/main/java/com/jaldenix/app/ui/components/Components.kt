/*
 * Stateless Compose building blocks drawn in the theme's dark colors: two cards, a linear progress
 * bar, a bar chart and a ring timer. Each draws from its parameters alone, so callers own the
 * values and decide when to recompose. Both progress drawings clamp their input to 0..1, so
 * out-of-range values draw as empty or full. Corner radii and paddings are fixed in dp here,
 * except the bar's height and the ring's size and stroke, which callers pass in.
 */
package com.jaldenix.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jaldenix.app.ui.theme.darkCard
import com.jaldenix.app.ui.theme.darkSurfaceVariant
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.ui.theme.textTertiary

/** A dark card with an orange glow around it. */
@Composable
fun GlowingCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The shadow is given the same 16 dp rounded shape as the card, so the orange glow follows the
    // corners. fillMaxWidth is added after the caller's modifier.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(8.dp, RoundedCornerShape(16.dp), ambientColor = orangePrimary, spotColor = orangePrimary),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = darkCard)
    ) {
        // The caller's content runs in this Column's scope, so its children stack vertically
        // inside 16 dp padding.
        Column(modifier = Modifier.padding(16.dp), content = content)
    }
}

/** One figure with its emoji, title and an optional unit line under the value. */
@Composable
fun StatCard(
    title: String,
    value: String,
    emoji: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = darkCard)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(emoji, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(4.dp))
            Text(value, style = MaterialTheme.typography.headlineSmall, color = orangePrimary, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            // When the subtitle is null its line is left out, so such a card is shorter than one
            // with a subtitle.
            if (subtitle != null) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = textTertiary)
            }
            Spacer(Modifier.height(4.dp))
            Text(title, style = MaterialTheme.typography.bodyMedium, color = textSecondary, textAlign = TextAlign.Center)
        }
    }
}

/** A rounded bar filled to progress (0..1, clamped). */
@Composable
fun ProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    color: Color = orangePrimary,
    height: Dp = 8.dp
) {
    // The track's corner radius is half the height, which gives pill-shaped ends at any height
    // passed in.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(height / 2))
            .background(darkSurfaceVariant)
    ) {
        // The fill takes a fraction of the track width. Progress 0.4 fills 40%, 1.3 is clamped to
        // full, and -0.2 is clamped to zero width.
        Box(
            modifier = Modifier
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .fillMaxHeight()
                .clip(RoundedCornerShape(height / 2))
                .background(color)
        )
    }
}

/** Vertical bars, one per (label, value) pair, scaled to the largest value. */
@Composable
fun BarChart(dailyData: List<Pair<String, Int>>, modifier: Modifier = Modifier) {
    // The largest value, raised to at least 1 so the height division never divides by zero. An
    // empty list or all zeros gives 1.
    val max = (dailyData.maxOfOrNull { it.second } ?: 0).coerceAtLeast(1)
    Row(
        modifier = modifier.fillMaxWidth().height(160.dp).padding(top = 12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Bottom
    ) {
        dailyData.forEach { (label, value) ->
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Bottom) {
                Text("$value", style = MaterialTheme.typography.labelSmall, color = textSecondary)
                // The bar height is 100 dp × value / max, with a 2 dp floor. For values 3 and 6,
                // max is 6 and the bars are 50 dp and 100 dp. A zero bar gets a 2 dp stub drawn in
                // the surface color rather than orange.
                Box(
                    modifier = Modifier
                        .padding(vertical = 4.dp)
                        .size(width = 20.dp, height = (100f * value / max).dp.coerceAtLeast(2.dp))
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (value > 0) orangePrimary else darkSurfaceVariant)
                )
                Text(label, style = MaterialTheme.typography.labelSmall, color = textTertiary)
            }
        }
    }
}

/** A ring that fills with progress (0..1) around the remaining time and a subtitle. */
@Composable
fun CircularProgressTimer(
    progress: Float,
    timeText: String,
    subtitle: String,
    size: Dp,
    color: Color,
    strokeWidth: Dp
) {
    Box(modifier = Modifier.size(size), contentAlignment = Alignment.Center) {
        // The canvas is inset by half the stroke width, because the stroke is centred on the arc
        // path and would otherwise be cut off at the edges of size.
        Canvas(modifier = Modifier.size(size).padding(strokeWidth / 2)) {
            val stroke = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round)
            // The full 360° ring in the surface color serves as the unfilled track under the
            // progress arc.
            drawArc(darkSurfaceVariant, 0f, 360f, useCenter = false, style = stroke)
            // The arc starts at -90°, which is 12 o'clock, and sweeps clockwise by 360 × progress.
            // Progress 0.25 gives a 90° arc ending at 3 o'clock.
            drawArc(color, -90f, 360f * progress.coerceIn(0f, 1f), useCenter = false, style = stroke)
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(timeText, style = MaterialTheme.typography.displayMedium, color = textPrimary, fontWeight = FontWeight.Bold)
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = textSecondary)
        }
    }
}
