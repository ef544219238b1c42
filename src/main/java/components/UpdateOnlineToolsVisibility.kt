/*
 * Suspending step that saves online-tools visibility by passing a SetDisplayOnlineToolsLambda over
 * the shared state to the storage manager's update.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager

internal class UpdateOnlineToolsVisibility(
    private val storageManager: StorageManager,
    private val onlineToolsVisibleDelegate: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        storageManager.update(SetDisplayOnlineToolsLambda(onlineToolsVisibleDelegate))
    }
}
