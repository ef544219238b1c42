/*
 * Lazily builds and caches a 24 by 24 dp vector, exposed as an extension property on Icon. The
 * first read assembles one filled path and stores it, and every later read returns that same
 * instance without rebuilding.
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
 * Holds null until the getter first runs, and the built vector from then on.
 */
private var _feedback: ImageVector? = null

public val Icon.Feedback: ImageVector
  get() {
    if (_feedback != null) {
      return _feedback!!
    }
    _feedback =
      ImageVector.Builder(
          name = "Feedback",
          defaultWidth = 24.0.dp,
          defaultHeight = 24.0.dp,
          viewportWidth = 24.0f,
          viewportHeight = 24.0f,
        )
        .apply {
          // A single opaque dark fill with no stroke, so the stroke settings never show.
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
            // Traces the rectangle (4,4) to (20,16), but its bottom edge dips to a tip at (6,21)
            // between x = 11 and x = 6 before closing.
            moveTo(4.0f, 4.0f)
            horizontalLineTo(20.0f)
            verticalLineTo(16.0f)
            horizontalLineTo(11.0f)
            lineTo(6.0f, 21.0f)
            verticalLineTo(16.0f)
            horizontalLineTo(4.0f)
            close()
          }
        }
        .buildPlaceholder()
    // The `!!` cannot fail here, because the assignment just above set the field.
    return _feedback!!
  }
