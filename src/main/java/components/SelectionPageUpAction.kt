/*
 * Moves the keyboard selection up by a page. It works out a negative step from how many rows are
 * laid out and hands it to moveSelectionBy with the shared selection state and mutex.
 */
package components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

class SelectionPageUpAction(
    val state: LazyListState,
    val items: List<ListItem>,
    val currentIndex: MutableState<Int>,
    val scope: CoroutineScope,
    val mutex: Mutex,
    val currentKey: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        val visibleRows = state.layoutInfo.visibleItemsInfo.size
        // Jump to the top when less than a page is above the selection, otherwise move up by a page
        val result = if (visibleRows > currentIndex.value) {
            val start = -currentIndex.value
            // One step less when any header exists. For example, index 3 with 5 visible rows and a
            // header gives -3 + 1 = -2.
            start + if (items.any { it.isHeader }) 1 else 0
        } else {
            -visibleRows
        }
        moveSelectionBy(scope, mutex, state, currentIndex, currentKey, items, result)
    }
}
