/*
 * Renders a list item, passing true as selected only when its index equals the shared
 * current-index state.
 */
package components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ItemContentWithSelection(
    val item: ListItem,
    val index: Int,
    val currentIndex: MutableState<Int>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        item.content(index == currentIndex.value)
    }
}
