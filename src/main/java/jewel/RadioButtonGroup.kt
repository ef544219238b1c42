/*
 * Lays out radio choices in a column marked as a selectable group. Each row is selectable as a
 * whole and holds the button, the name and an optional description. The selected row is the one
 * whose value equals selectedValue. A click on an enabled row reports that value through onSelect,
 * and the caller owns the selection, so it must pass the new value back for the button to change.
 */
package jewel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import compose.jewel.Cursor
import compose.jewel.cursor
import unnamed.SECONDARY_TEXT_COLOR

/** One choice of a [RadioButtonGroup]: its [name], optional [description] line and [nameColor]. */
class RadioItem<T>(
    val name: String,
    val value: T,
    val description: String? = null,
    val nameColor: Color? = null,
    val enabled: Boolean = true,
)

/** A vertical list of radio buttons; picking an enabled item calls [onSelect] with its value. */
@Composable
fun <T> RadioButtonGroup(
    items: List<RadioItem<T>>,
    selectedValue: T?,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.selectableGroup()) {
        items.forEach { item ->
            val alpha = if (item.enabled) ContentAlpha.high else ContentAlpha.disabled
            // Selection uses ==, so items with equal values all show as selected, and a null
            // selectedValue matches an item whose value is null. The whole row takes the click and
            // shows the hand cursor only when the item is enabled.
            Row(
                Modifier.selectable(item.value == selectedValue, item.enabled, Role.RadioButton) { onSelect(item.value) }
                    .cursor(Cursor.Hand, item.enabled)
                    .padding(vertical = 0.5.unit),
                verticalAlignment = Alignment.Top,
            ) {
                // onClick is null, so the button only draws the state and the row's selectable
                // handles the click.
                RadioButton(
                    item.value == selectedValue,
                    null,
                    enabled = item.enabled,
                    colors = RadioButtonDefaults.colors(MaterialTheme.colors.primary),
                )
                Spacer(Modifier.width(1.unit))
                Column {
                    // nameColor replaces the content colour, but its alpha is still replaced, so a
                    // disabled item's name dims the same way.
                    Text(
                        item.name,
                        color = (item.nameColor ?: LocalContentColor.current).copy(alpha = alpha),
                        style = MaterialTheme.typography.body2,
                    )
                    item.description?.let {
                        // The description uses the secondary text colour at the same alpha as the
                        // name.
                        Text(it, color = SECONDARY_TEXT_COLOR.current().copy(alpha = alpha), style = MaterialTheme.typography.body2)
                    }
                }
            }
        }
    }
}
