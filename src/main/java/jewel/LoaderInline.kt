/*
 * Draws a circular spinner of the given size with a stroke one eighth of that size, for example 2
 * dp for a 16 dp spinner.
 */
package jewel

import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** A small indeterminate spinner shown next to text. */
@Composable
fun LoaderInline(size: Dp, modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier.size(size), strokeWidth = size / 8)
}
