/*
 * Renders a list item's content in its unselected form, whatever the lazy item scope.
 */
package components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ItemContentNotSelected(
    val item: ListItem
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        item.content(false)
    }
}
