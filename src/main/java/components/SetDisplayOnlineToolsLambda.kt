/*
 * Storage mutator that writes the online-tools visibility state into displayOnlineTools, reading
 * the delegate when invoked, not when built.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.Storage

internal class SetDisplayOnlineToolsLambda(
    private val onlineToolsVisibleDelegate: MutableState<Boolean>,
) : Function1<Storage, Unit> {
    override operator fun invoke(storage: Storage) {
        storage.displayOnlineTools = onlineToolsVisibleValue(onlineToolsVisibleDelegate)
    }
}
