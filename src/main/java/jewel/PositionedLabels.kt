package jewel

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Helper class for creating positioned labels.
 *
 * Provides convenience methods for creating labels with specific positions.
 */
object PositionedLabels {

    /**
     * Creates a left-positioned label.
     *
     * @param text The label text.
     * @param enabled Whether the label is enabled.
     * @param modifier Modifier to apply.
     */
    @Composable
    fun left(
        text: String,
        enabled: Boolean = true,
        modifier: Modifier = Modifier
    ) {
        Label(
            text = text,
            enabled = enabled,
            modifier = modifier.padding(end = 1.unit)
        )
    }

    /**
     * Creates a right-positioned label.
     *
     * @param text The label text.
     * @param enabled Whether the label is enabled.
     * @param modifier Modifier to apply.
     */
    @Composable
    fun right(
        text: String,
        enabled: Boolean = true,
        modifier: Modifier = Modifier
    ) {
        Label(
            text = text,
            enabled = enabled,
            modifier = modifier.padding(start = 1.unit)
        )
    }
}
