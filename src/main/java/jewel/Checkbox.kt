/*
 * Draws a Material checkbox and its label in one row. The whole row carries the toggle behaviour,
 * the checkbox role and the hand cursor, so clicking the text flips the value just as clicking the
 * box does.
 */
package jewel

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import compose.jewel.Cursor
import compose.jewel.cursor

/** A checkbox with its [text]; clicking either toggles it. */
@Composable
fun Checkbox(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Row(
        modifier.toggleable(checked, enabled = enabled, role = Role.Checkbox, onValueChange = onCheckedChange)
            .cursor(Cursor.Hand, enabled),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box gets a null callback, so it only draws the state and takes no clicks of its own.
        // The row's toggleable handles every click, so one click gives exactly one toggle.
        Checkbox(checked, null, enabled = enabled, colors = CheckboxDefaults.colors(MaterialTheme.colors.primary))
        Spacer(Modifier.width(1.unit))
        Label(text, enabled)
    }
}
