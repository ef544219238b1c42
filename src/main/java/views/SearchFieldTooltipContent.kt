/*
 * Shows the hint row inside a RichTooltip and forwards the tooltip content's BoxScope receiver to
 * it.
 */
package views

import androidx.compose.runtime.Composable
import compose.jewel.RichTooltip

class SearchFieldTooltipContent(
    private val hint: String,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        RichTooltip { SearchFieldHintContent(hint)(this) }
    }
}
