/*
 * Click handler for online-tools visibility: with no enforced value set, it toggles the user
 * preference and saves it in the background; otherwise it toggles only the enforced value.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OnlineToolsClickLambda(
    private val scope: CoroutineScope,
    private val enforcedOnlineToolsVisibilityDelegate: MutableState<Boolean?>,
    private val onlineToolsVisibleDelegate: MutableState<Boolean>,
    private val storageManager: StorageManager,
) : Function0<Unit> {
    override operator fun invoke() {
        if (enforcedOnlineToolsVisibilityValue(enforcedOnlineToolsVisibilityDelegate) == null) {
            setOnlineToolsVisible(onlineToolsVisibleDelegate, !onlineToolsVisibleValue(onlineToolsVisibleDelegate))
            // Saving runs after the state change, so storage receives the already toggled value
            // while the UI updates at once.
            scope.launch { UpdateOnlineToolsVisibility(storageManager, onlineToolsVisibleDelegate)() }
            return
        }

        setEnforcedOnlineToolsVisibility(enforcedOnlineToolsVisibilityDelegate, !enforcedOnlineToolsVisibilityValue(enforcedOnlineToolsVisibilityDelegate)!!)
    }
}
