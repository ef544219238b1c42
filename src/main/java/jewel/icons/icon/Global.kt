/*
 * Lazily builds and caches a 24 by 24 dp vector, exposed as an extension property on Icon. The
 * first read draws a filled disc and stores it, and later reads return that instance.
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
 * Null until the getter first runs, then kept for every later read.
 */
private var _global: ImageVector? = null

public val Icon.Global: ImageVector
  get() {
    if (_global != null) {
      return _global!!
    }
    _global =
      ImageVector.Builder(
          name = "Global",
          defaultWidth = 24.0.dp,
          defaultHeight = 24.0.dp,
          viewportWidth = 24.0f,
          viewportHeight = 24.0f,
        )
        .apply {
          // Filled only, opaque dark, with no stroke.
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
            // Two large-arc, sweep-true arcs of radius 8 between (4,12) and (20,12) give a full
            // circle. The chord of 16 equals the diameter, so the centre is (12,12).
            moveTo(4.0f, 12.0f)
            arcTo(8.0f, 8.0f, 0.0f, true, true, 20.0f, 12.0f)
            arcTo(8.0f, 8.0f, 0.0f, true, true, 4.0f, 12.0f)
            close()
          }
        }
        .buildPlaceholder()
    return _global!!
  }
