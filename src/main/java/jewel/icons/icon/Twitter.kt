/*
 * Lazily builds and caches a 24 by 24 dp vector, exposed as an extension property on Icon. The
 * first read draws one filled triangle and stores it, and later reads reuse it.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import jewel.buildPlaceholder
import jewel.icons.Icon

/**
 * Null until the getter first runs; afterwards it holds the built vector.
 */
private var _twitter: ImageVector? = null

public val Icon.Twitter: ImageVector
  get() {
    if (_twitter != null) {
      return _twitter!!
    }
    _twitter =
      ImageVector.Builder(
          name = "Twitter",
          defaultWidth = 24.0.dp,
          defaultHeight = 24.0.dp,
          viewportWidth = 24.0f,
          viewportHeight = 24.0f,
        )
        .apply {
          // Opaque dark fill, no stroke.
          path(
            fill = SolidColor(Color(0xFF19191C)),
            fillAlpha = 1.0f,
            stroke = null,
            strokeAlpha = 1.0f,
            strokeLineWidth = 0.0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4.0f,
            pathFillType = PathFillType.NonZero,
          ) {
            // A triangle pointing left: the right edge is vertical at x = 17 from y = 4 to y = 20,
            // and the tip is at (5,12). Swapping the x values gives the mirror image.
            moveTo(17.0f, 4.0f)
            lineTo(5.0f, 12.0f)
            lineTo(17.0f, 20.0f)
            close()
          }
        }
        .buildPlaceholder()
    return _twitter!!
  }
