/*
 * Shows form text in the body2 style. It keeps the current content colour but replaces its alpha
 * with the high or disabled level, so any colour dims the same way.
 */
package jewel

import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Form label text; dimmed when not [enabled]. */
@Composable
fun Label(
    text: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    Text(
        text,
        modifier,
        color = LocalContentColor.current.copy(alpha = if (enabled) ContentAlpha.high else ContentAlpha.disabled),
        style = MaterialTheme.typography.body2,
    )
}
