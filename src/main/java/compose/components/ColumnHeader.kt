/*
 * Draws a list column title with an optional count beside it.
 */
package compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import jewel.unit

/** Column title, followed by its [count] (if any), which fades in and out with [displayCount]. */
@Composable
fun ColumnHeader(
    title: String,
    count: Int? = null,
    displayCount: Boolean = count != null,
    modifier: Modifier = Modifier,
) {
    Row(modifier) {
        Text(title)
        // With no count, displayCount has no effect and only the title is drawn. Otherwise the
        // count stays in the composition 0.75 units after the title, and FadeInOut shows or hides
        // it according to displayCount.
        if (count != null) {
            FadeInOut(displayCount) {
                Row {
                    Spacer(Modifier.width(0.75.unit))
                    SecondaryText(count.toString(), style = MaterialTheme.typography.subtitle2)
                }
            }
        }
    }
}
