/*
 * Composable that places eleven progress indicators in a top-aligned row with small spacing: ten
 * given increasing fractions, then one given no value.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import jewel.ProgressIndicator
import jewel.unit

@Composable
fun ProgressRow(scope: RowScope) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(2.unit),
        verticalAlignment = Alignment.Top,
    ) {
        for (iteration in 1..10) {
            // Converting to Float before dividing gives 0.1 through 1.0 rather than integer 0s.
            ProgressIndicator(iteration.toFloat() / 10)
        }
        ProgressIndicator()
    }
}
