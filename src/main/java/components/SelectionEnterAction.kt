/*
 * Calls the selected element's handler, which is onClick for a list item and onEnter for a tool.
 * Both read the shared index while holding the mutex, so no other holder of that lock changes the
 * selection between check and call.
 */
package components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SelectionEnterAction(
    val mutex: Mutex,
    val items: List<ListItem>,
    val currentIndex: MutableState<Int>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        mutex.withLock {
            // Out-of-range indexes are ignored, such as -1 or any index on an empty list, where
            // 0..-1 is empty.
            if (currentIndex.value in 0..items.size - 1) {
                items[currentIndex.value].onClick?.invoke()
            }
        }
    }
}

class ToolSelectionEnterAction(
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
