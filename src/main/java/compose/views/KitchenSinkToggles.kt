/*
 * Provides a row of two toggles spaced by 2.getUnit(). The first flips a remembered boolean. The
 * second is disabled but reads the same state, so it always shows what the first shows.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import jewel.Toggle
import jewel.getUnit

internal object KitchenSinkToggles {
    val content: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.getUnit()),
            verticalAlignment = Alignment.Top,
        ) {
            val toggleState = remember { mutableStateOf(false) }
            Toggle(
                checked = toggleState.value,
                onCheckedChange = remember(toggleState) { { toggleState.value = it } },
            )
            Toggle(checked = toggleState.value, onCheckedChange = { }, enabled = false)
        }
    }
}
