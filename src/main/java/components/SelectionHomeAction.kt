/*
 * Moves the selection to the first row by passing a delta of minus the current index, plus one
 * when any item is a header; for example, index 5 with a header gives -4.
 */
package components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

class SelectionHomeAction(
    val items: List<ListItem>,
    val currentIndex: MutableState<Int>,
    val scope: CoroutineScope,
    val mutex: Mutex,
    val state: LazyListState,
    val currentKey: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        val start = -currentIndex.value
        // Skip the leading header row when the list has one
        val withHeaderOffset = start + if (items.any { it.isHeader }) 1 else 0
        moveSelectionBy(scope, mutex, state, currentIndex, currentKey, items, withHeaderOffset)
    }
}
