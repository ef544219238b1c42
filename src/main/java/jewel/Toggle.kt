/*
 * Shows a Material Switch with its checked thumb in the theme's primary colour and the caller's
 * modifier extended by cursor(Cursor.Hand, enabled).
 */
package jewel

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import compose.jewel.Cursor
import compose.jewel.cursor

/** An on/off switch. */
@Composable
fun Toggle(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Checked and enabled are both positional Booleans, so swapping them would still compile.
    Switch(
        checked,
        onCheckedChange,
        modifier.cursor(Cursor.Hand, enabled),
        enabled,
        colors = SwitchDefaults.colors(checkedThumbColor = MaterialTheme.colors.primary),
    )
}
