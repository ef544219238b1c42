/*
 * Renders a search hint as one row: the hint text followed by the string form of `search`, shown
 * as secondary text.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.navigation.search
import jewel.getUnit

class SearchFieldHintContent(
    private val hint: String,
) {

    @Composable
    operator fun invoke(scope: BoxScope) {
        // The Top alignment is overridden per child by alignByBaseline, so both texts share a
        // baseline even with different styles.
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(
                text = hint,
                modifier = Modifier.alignByBaseline().padding(end = getUnit(1)),
            )
            SecondaryText(
                text = search.toString(),
                modifier = Modifier.alignByBaseline(),
            )
        }
    }
}
