/*
 * Holds one running action's progress as a state flow that callers update and observers collect,
 * along with a task label whose changes are announced through onChanged; cancel only runs the
 * callback given at construction.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Progress of a running action on a tool; [state] goes from 0 to 1 (0 while unknown). */
class ActionProgress(
    shortTaskName: String,
    val isCancelable: Boolean = false,
    private val progressType: ProgressType = ProgressType.VISIBLE,
    private val onCancel: suspend () -> Unit = {},
) {
    enum class ProgressType { HIDDEN, VISIBLE }

    private val progress = MutableStateFlow(0f)
    val state: StateFlow<Float> = progress.asStateFlow()

    @Volatile
    var shortTaskName: String = shortTaskName
        private set

    /** Fired when [shortTaskName] changes. */
    val onChanged = Signal<Unit>()

    fun type(): ProgressType = progressType

    // Sets the fraction first, then fires onChanged only when the label really differs, so
    // repeated updates under the same name stay silent.
    suspend fun update(value: Float, taskName: String = shortTaskName) {
        progress.value = value
        if (taskName != shortTaskName) {
            shortTaskName = taskName
            onChanged.fire(Unit)
        }
    }

    suspend fun cancel() = onCancel()
}
