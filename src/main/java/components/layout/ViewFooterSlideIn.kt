/*
 * Maps a size to an offset of its full height downward, with no horizontal shift.
 */
package components.layout

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

internal object ViewFooterSlideIn : (IntSize) -> IntOffset {
    override fun invoke(size: IntSize): IntOffset =
        IntOffset(0, size.height)
}
