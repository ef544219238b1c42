/*
 * Storage mutator that copies the available-tools visibility state into displayAvailableTools,
 * reading the delegate when invoked, not when built.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.Storage

internal class SetDisplayAvailableToolsLambda(
    private val availableToolsVisibleDelegate: MutableState<Boolean>,
) : Function1<Storage, Unit> {
    override operator fun invoke(storage: Storage) {
        storage.displayAvailableTools = availableToolsVisibleValue(availableToolsVisibleDelegate)
    }
}
