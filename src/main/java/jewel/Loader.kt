/*
 * Stacks a progress indicator above a body2 caption, with one unit of space between them, both
 * centred in a column that wraps its content.
 */
package jewel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** A spinner with [text] under it, centred. */
@Composable
fun Loader(text: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        ProgressIndicator()
        Spacer(Modifier.height(1.unit))
        Text(text, style = MaterialTheme.typography.body2)
    }
}
