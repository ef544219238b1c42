/*
 * Builds on Dropdown. The anchor draws the content of the first non-divider item whose data equals
 * selectedItem, followed by the Expand icon rotated 90 degrees. If no item matches, only the icon
 * shows. Choosing an item reports its data through onSelectItem, and the caller must pass it back
 * as selectedItem.
 */
package jewel

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import jewel.icons.icon.Expand
import jewel.icons.Icon as JewelIcon

/** A [Dropdown] whose anchor shows the content of the selected item. */
@Composable
fun <T> Select(
    items: List<DropdownItem<T>>,
    selectedItem: T,
    onSelectItem: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    Dropdown(items, onSelectItem, modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            items.firstOrNull { it !== DropdownItem.Delimiter && it.data == selectedItem }?.content?.invoke(this)
            Icon(JewelIcon.Expand, null, Modifier.size(2.unit).rotate(90f))
        }
    }
}
