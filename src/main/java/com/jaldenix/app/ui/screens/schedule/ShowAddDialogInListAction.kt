/*
 * Returns the same bound showAddDialog reference that ShowAddDialogAction returns.
 */
package com.jaldenix.app.ui.screens.schedule

import com.jaldenix.app.viewmodel.ScheduleViewModel

internal fun ShowAddDialogInListAction(viewModel: ScheduleViewModel): () -> Unit = viewModel::showAddDialog
