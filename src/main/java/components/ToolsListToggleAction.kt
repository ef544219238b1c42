/*
 * Toggles whether manually installed tools are shown. When no enforced value is set, it flips the
 * user's preference and saves it through the storage manager in a coroutine. Otherwise it flips
 * only the enforced value, and the preference and storage stay as they are.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ToolsListToggleAction(
    private val scope: CoroutineScope,
    private val enforcedManualToolsVisibilityState: MutableState<Boolean?>,
    private val manualToolsVisibleState: MutableState<Boolean>,
    private val storageManager: StorageManager,
) : () -> Unit {

	override fun invoke() {
        if (enforcedManualToolsVisibilityState.value == null) {
            manualToolsVisibleState.value = !manualToolsVisibleState.value
            // Storage gets whatever the state holds when the update block runs, not a copy taken
            // at toggle time.
            scope.launch {
                storageManager.update { storage ->
                    storage.displayManuallyInstalledTools = manualToolsVisibleState.value
                }
            }
        } else {
            enforcedManualToolsVisibilityState.value = !enforcedManualToolsVisibilityState.value!!
        }
    }

}
