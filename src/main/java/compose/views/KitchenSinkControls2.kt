/*
 * Lays out each icon in Icon.AllIcons as a grid of icon buttons. The invoke extension splits the
 * list into consecutive inclusive index ranges of nine and hands each range to renderRow, which
 * draws one Row of buttons. A final shorter row takes any leftover icons.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.jewel.tooltip
import jewel.IconButton
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.AllIcons

internal object KitchenSinkControls2 {
    @Composable
    operator fun RowScope.invoke() {
        Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val size = 9;
            val rowCount = Icon.AllIcons.size / size
            val remainder = Icon.AllIcons.size % size
            var iStart = 0
            // Starting iEnd at -1 makes the first range begin at index 0, and each later range
            // starts one past the previous end.
            var iEnd = -1
            repeat(rowCount) {
                iStart = iEnd + 1
                iEnd = (iStart + size - 1)
                renderRow(iStart, iEnd)
            }
            // With 20 icons, rowCount is 2 and remainder is 2, so the full rows cover 0..8 and
            // 9..17 and this row covers 18..19. An empty list draws nothing.
            if (remainder > 0) {
                iStart = iEnd + 1
                iEnd = (iStart + remainder - 1)
                renderRow(iStart, iEnd)
            }
        }
    }

    // lastIndex is inclusive
    @Composable
    private fun renderRow(
        fromIndex: Int,
        lastIndex: Int
    ) {
        // subList's end is exclusive, so the inclusive lastIndex is raised by one.
        val list = Icon.AllIcons.subList(fromIndex, lastIndex + 1)
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            list.forEach { icon ->

                IconButton(
                    icon,
                    contentDescription = icon.name,
                    onClick = {},
                    word = null, // nine to a row: the tooltip names each icon
                    modifier = Modifier.padding(getUnit(1)).tooltip(icon.name)
                )
            }
        }
    }
}
