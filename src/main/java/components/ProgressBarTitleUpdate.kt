/*
 * Copies the action's current short task name into a Compose state so the UI shows it; the Unit
 * parameter lets this serve as a suspend callback.
 */
package components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ActionProgress

internal class ProgressBarTitleUpdate(
    private val actionProgress: ActionProgress,
    private val titleState: MutableState<String>,
) {
    suspend operator fun invoke(unit: Unit) {
        titleState.value = actionProgress.shortTaskName
    }
}
