/*
 * Supplies the More icon as an anchor: a two-unit icon with half a unit of padding on every side,
 * three units across. It also supplies an unbounded ripple with a 1.5-unit radius for Dropdown's
 * indication, so the round highlight reaches the padded edge.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.icons.icon.More
import jewel.icons.Icon as JewelIcon

/** The "more" anchor of the row menus. */
@Composable
fun MoreIcon(contentDescription: String? = null) {
    IconWithWord(JewelIcon.More, contentDescription, Modifier.padding(0.5.unit).size(2.unit))
}

/** The [Dropdown] anchor indication of [MoreIcon]: a round highlight while hovered (the hover arrives as a press). */
fun MoreIconHoverIndication(): Indication = ripple(bounded = false, radius = 1.5.unit)
