/*
 * Draws the right item's content part one part-width to the right, minus the rounded absolute
 * offset, so it slides in as the offset grows.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class TabSwitchContentRight(
    private val absoluteOffset: Float,
    private val singlePartWidth: Int,
    private val right: TabSwitchItem
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The lambda is rebuilt only when the offset or width changes. For example, width 300 and
        // offset 120.4 give x = 300 - 120 = 180, and an offset equal to the width gives x = 0.
        TabSwitchContentPart(
            Modifier.offset(remember<Density.() -> IntOffset>(absoluteOffset, singlePartWidth) {
                { IntOffset(-absoluteOffset.roundToInt() + singlePartWidth, 0) }
            }),
            right
        )
    }
}
