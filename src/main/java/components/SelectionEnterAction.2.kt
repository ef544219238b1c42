package components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SelectionEnterAction(
    private val selectionMutex: Mutex,
    private val installedTools: List<ToolItem>,
    private val selectedIndexState: MutableState<Int>,
) {
    suspend operator fun invoke() {
        selectionMutex.withLock {
            val selectedIndex = selectedIndexState.value
            val maxIndex = installedTools.size - 1
            if (selectedIndex in 0..maxIndex) {
                installedTools[selectedIndexState.value].onEnter()
            }
        }
    }
}
