/*
 * Draws a fixed-size circular progress indicator that spins indefinitely when progress is null,
 * otherwise shows the given fraction.
 */
package jewel

import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ProgressIndicator(
    progress: Float? = null,
    modifier: Modifier = Modifier
) {
    // Size is applied first, so any size in the caller's modifier is measured inside the fixed
    // 2-unit constraint.
    val finalModifier = Modifier
        .requiredSize(2.unit)
        .then(modifier)
    // Stroke is one eighth of the indicator's width (0.25 of 2 units).
    val thickness = 0.25.unit

    when (progress) {
        // Indeterminate progress
        null -> CircularProgressIndicator(
            modifier = finalModifier,
            strokeWidth = thickness
        )
        // Determinate progress
        else -> CircularProgressIndicator(
            progress = progress,
            modifier = finalModifier,
            strokeWidth = thickness
        )
    }
}
