/*
 * Renders a scrollable study-statistics page from the UI state of a StatisticsViewModel. The state
 * is collected with lifecycle awareness, so each new state recomposes the screen. Two filter chips
 * call loadStats with true or false. Which chip looks selected comes only from isThisWeek in the
 * state, so the highlight moves once the view model publishes a state with that flag changed.
 * Padding and content width follow the window size class. With no sessions and no load running, a
 * single empty message replaces the summary cards, the daily bar chart and the per-subject
 * breakdown; otherwise the chart and the breakdown each appear only when their list is non-empty.
 */
package com.jaldenix.app.ui.screens.statistics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jaldenix.app.R
import com.jaldenix.app.ui.components.BarChart
import com.jaldenix.app.ui.components.GlowingCard
import com.jaldenix.app.ui.components.ProgressBar
import com.jaldenix.app.ui.components.StatCard
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.darkCard
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.subjectColors
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.ui.util.WindowSizeClass
import com.jaldenix.app.ui.util.rememberWindowSizeClass
import com.jaldenix.app.viewmodel.StatisticsViewModel

/**
 * The default argument obtains the view model through viewModel() from the nearest
 * ViewModelStoreOwner, so callers can also pass their own instance.
 */
@Composable
fun StatisticsScreen(viewModel: StatisticsViewModel = viewModel()) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. The
    // delegated uiState reads the latest value, so every field read below recomposes when a new
    // state arrives.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val windowSizeClass = rememberWindowSizeClass()

    // The when over the enum has no else branch, so adding a size class forces a new case here.
    // The chosen value is passed to padding(), which applies it to all four sides, not just left
    // and right: for example 20dp on every edge in COMPACT.
    val horizontalPadding = when (windowSizeClass) {
        WindowSizeClass.COMPACT -> 20.dp
        WindowSizeClass.MEDIUM -> 32.dp
        WindowSizeClass.EXPANDED -> 48.dp
    }

    // verticalScroll comes before padding, so the padding is part of the scrolled content rather
    // than a fixed frame. On EXPANDED windows the content is capped at 800dp by widthIn and the
    // children are centered; other sizes fill the width and align to the start.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .verticalScroll(rememberScrollState())
            .padding(horizontalPadding)
            .then(
                if (windowSizeClass == WindowSizeClass.EXPANDED)
                    Modifier.widthIn(max = 800.dp)
                else Modifier.fillMaxWidth()
            ),
        horizontalAlignment = if (windowSizeClass == WindowSizeClass.EXPANDED) Alignment.CenterHorizontally else Alignment.Start
    ) {
        // The title and the chips sit outside the empty-state branch, so the filter stays usable
        // even when there is no data.
        Text(
            text = stringResource(R.string.stats_title),
            style = MaterialTheme.typography.displaySmall,
            color = textPrimary,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The two chips share one flag, so exactly one is always selected; true requests this
            // week and false requests all time.
            FilterChip(
                selected = uiState.isThisWeek,
                onClick = { viewModel.loadStats(true) },
                label = { Text(stringResource(R.string.stats_this_week)) },
                shape = RoundedCornerShape(12.dp),
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = orangePrimary,
                    selectedLabelColor = darkBackground
                )
            )
            FilterChip(
                selected = !uiState.isThisWeek,
                onClick = { viewModel.loadStats(false) },
                label = { Text(stringResource(R.string.stats_all_time)) },
                shape = RoundedCornerShape(12.dp),
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = orangePrimary,
                    selectedLabelColor = darkBackground
                )
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // The empty message needs both conditions. While a load is running with zero sessions, the
        // else branch still shows the cards with zeros rather than the empty message.
        if (uiState.totalSessions == 0 && !uiState.isLoading) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 64sp size applies only to this emoji; the message below uses the theme's
                // bodyLarge style.
                Text("📊", fontSize = 64.sp)
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.stats_no_data),
                    style = MaterialTheme.typography.bodyLarge,
                    color = textSecondary
                )
            }
        } else {
            // Each card gets weight(1f), so the two share the width left after the 12dp gap
            // equally; the second row below uses the same layout.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // String.format uses the default locale and rounds to one decimal, for example
                // 3.46 becomes "3.5", or "3,5" in locales that use a decimal comma.
                StatCard(
                    title = stringResource(R.string.stats_weekly_hours),
                    value = "%.1f".format(uiState.weeklyHours),
                    subtitle = stringResource(R.string.stats_hours),
                    emoji = "⏱️",
                    modifier = Modifier.weight(1f)
                )
                StatCard(
                    title = stringResource(R.string.stats_streak),
                    value = "${uiState.currentStreak}",
                    subtitle = stringResource(R.string.stats_days),
                    emoji = "🔥",
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                StatCard(
                    title = stringResource(R.string.stats_total_sessions),
                    value = "${uiState.totalSessions}",
                    emoji = "📚",
                    modifier = Modifier.weight(1f)
                )
                // ifEmpty shows an em dash when no subject name is set, so the card never renders
                // a blank value.
                StatCard(
                    title = stringResource(R.string.stats_most_studied),
                    value = uiState.mostStudiedSubject.ifEmpty { "—" },
                    emoji = "🏆",
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // The chart card is skipped entirely when dailyMinutes is empty. Its heading joins the
            // weekly-hours label with the minutes unit in parentheses, because BarChart is fed
            // minutes.
            if (uiState.dailyMinutes.isNotEmpty()) {
                GlowingCard {
                    Text(
                        text = "${stringResource(R.string.stats_weekly_hours)} (${stringResource(R.string.stats_minutes)})",
                        style = MaterialTheme.typography.titleMedium,
                        color = textPrimary,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    BarChart(dailyData = uiState.dailyMinutes)
                }
            }

            // This spacer is outside the chart condition, so the 24dp gap remains even when the
            // chart is hidden.
            Spacer(modifier = Modifier.height(24.dp))

            if (uiState.subjectBreakdown.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.stats_subject_breakdown),
                    style = MaterialTheme.typography.titleLarge,
                    color = textPrimary,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(12.dp))

                // The sum is converted to Float so the division below yields a fraction rather
                // than integer division. For example, totals of 30 and 90 give 120, and the
                // progress values become 0.25 and 0.75.
                val totalMinutes = uiState.subjectBreakdown.sumOf { it.total }.toFloat()
                // Returns the pair (0.25, 0.75) only in the example above; in general each row's
                // progress is that subject's share of totalMinutes, and the shares add up to 1
                // when the total is positive.
                uiState.subjectBreakdown.forEachIndexed { index, subject ->
                    val progress = if (totalMinutes > 0) subject.total / totalMinutes else 0f
                    // Colors follow list position, not the subject, so reordering the breakdown
                    // recolors rows; with 10 colors, index 10 reuses color 0. subjectColors must not
                    // be empty.
                    val color = subjectColors[index % subjectColors.size]

                    // Each subject gets its own card. The 4dp vertical padding on neighbouring
                    // cards adds up to an 8dp gap between them.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = darkCard)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = subject.subjectName,
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = textPrimary,
                                    fontWeight = FontWeight.Medium
                                )
                                // The minutes text uses the same indexed color as the progress
                                // bar, which visually ties the number to its bar.
                                Text(
                                    text = "${subject.total} ${stringResource(R.string.stats_minutes)}",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = color
                                )
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            // The progress argument receives the fraction computed above, ranging
                            // from 0 to 1, or 0f when every subject total is zero, which avoids
                            // dividing 0 by 0.
                            ProgressBar(
                                progress = progress,
                                color = color,
                                height = 8.dp
                            )
                        }
                    }
                }
            }
        }

        // Adds 80dp of scrollable space after the last section, in every branch, since it sits
        // outside the empty-state condition.
        Spacer(modifier = Modifier.height(80.dp))
    }
}
