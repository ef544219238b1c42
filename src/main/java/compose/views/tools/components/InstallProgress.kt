package compose.views.tools.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ActionProgress
import jewel.unit

/** The task name and the progress of a running action on a tool. */
@Composable
fun InstallProgress(progress: ActionProgress) {
    val value = progress.state.collectAsState().value
    val modifier = Modifier.padding(top = 0.5.unit).fillMaxWidth()
    Column {
        Text(progress.shortTaskName, style = MaterialTheme.typography.body2)
        if (value <= 0f) LinearProgressIndicator(modifier) else LinearProgressIndicator(value, modifier)
    }
}
