package compose.views.tools.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ActionProgress
import components.ProgressBar

/** The task name and the progress of a running action on a tool: the tools list's progress bar. */
@Composable
fun InstallProgress(progress: ActionProgress) = ProgressBar(progress)
