/*
 * Wraps an icon, plus the word of a placeholder icon when it has one, in a clickable box with the
 * button role, a round ripple and a hand cursor.
 */
package jewel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import compose.jewel.Cursor
import compose.jewel.cursor

/** A clickable [icon] of [size] in a square of [buttonSize], widened by the [word] of a placeholder icon. */
@Composable
fun IconButton(
    icon: ImageVector,
    size: Dp = 2.unit,
    buttonSize: Dp = 3.unit,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    word: String? = icon.placeholderWord,
) {
    // The height is fixed at buttonSize, but the width is only a minimum, so a word beside the
    // icon widens the box instead of being cut off. The unbounded ripple has a radius of half of
    // buttonSize. With the default of 3 units, that gives a 1.5-unit radius, so the ripple spans
    // the box's height.
    Box(
        modifier.height(buttonSize).widthIn(min = buttonSize)
            .clickable(remember { MutableInteractionSource() }, ripple(false, buttonSize / 2), role = Role.Button, onClick = onClick)
            .cursor(Cursor.Hand),
        contentAlignment = Alignment.Center,
    ) {
        IconWithWord(icon, contentDescription, Modifier.size(size), tint, word)
    }
}
