/*
 * Draws a row of segmented toggle buttons inside one clipped, bordered outline. Each item's value
 * is compared with selectedItem by equals, so every item equal to it is highlighted. A click calls
 * onClick with the item's value and changes nothing itself, so the caller must pass the new
 * selectedItem back for the highlight to move.
 */
package compose.jewel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import jewel.unit

/** Segmented buttons, one per item; the one holding [selectedItem] is highlighted. */
@Composable
fun <T> ToggleButtonGroup(
    selectedItem: T,
    items: List<ToggleButtonItem<T>>,
    onClick: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = MaterialTheme.shapes.small
    // Clipping comes before the border, so the segments' backgrounds follow the rounded shape. The
    // border is onSurface at 20% alpha.
    Row(modifier.clip(shape).border(BorderStroke(1.dp, MaterialTheme.colors.onSurface.copy(alpha = 0.2f)), shape)) {
        items.forEach { item ->
            val selected = item.value == selectedItem
            Row(
                Modifier
                    .selectable(selected, role = Role.RadioButton) { onClick(item.value) }
                    .cursor(Cursor.Hand)
                    .background(if (selected) MaterialTheme.colors.secondary.copy(alpha = 0.15f) else Color.Transparent)
                    .defaultMinSize(6.unit, 3.unit)
                    .padding(horizontal = 1.5.unit, vertical = 0.5.unit),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is optional; when present it sits before the text with half a unit of
                // space.
                item.icon?.let { Icon(it, null, Modifier.padding(end = 0.5.unit).size(2.unit)) }
                Text(item.text, style = MaterialTheme.typography.body2)
            }
        }
    }
}
