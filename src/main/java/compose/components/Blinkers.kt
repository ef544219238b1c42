/*
 * Draws fades at the edges of scrolling lists and holds the tab and fade heights used elsewhere.
 * Both fades go through one private Blinker. It aligns a full-width box of the given height to the
 * top or bottom of the enclosing Box and fills it with a vertical gradient between the theme
 * background and transparency.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Box
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import jewel.unit

/** Height of the tab strip of a [TabSwitch]. */
val DEFAULT_TAB_HEIGHT: Dp = 5.unit

/** Height of the fades that mark where a scrolled list goes on. */
val DEFAULT_BLINKER_HEIGHT: Dp = 1.unit

/** A fade from the background at the top edge of a scrolling list. */
@Composable
fun BoxScope.TopBlinker(height: Dp) = Blinker(height, Alignment.TopStart, listOf(MaterialTheme.colors.background, Color.Transparent))

/** A fade into the background at the bottom edge of a scrolling list. */
@Composable
fun BoxScope.BottomBlinker(height: Dp) = Blinker(height, Alignment.BottomStart, listOf(Color.Transparent, MaterialTheme.colors.background))

@Composable
private fun BoxScope.Blinker(height: Dp, alignment: Alignment, colors: List<Color>) {
    // zIndex 1 keeps the fade above its siblings even when it is composed before the list, as the
    // top fade is.
    Box(Modifier.align(alignment).zIndex(1f).fillMaxWidth().height(height).background(Brush.verticalGradient(colors)))
}
