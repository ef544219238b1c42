/*
 * Lazily builds and caches a 24 by 24 dp vector, exposed as an extension property on Icon. The
 * first read builds one filled plus-shaped outline and keeps it, and every later read returns that
 * same instance.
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
 * Null until the first read, then always the built vector.
 */
private var _slack: ImageVector? = null

public val Icon.Slack: ImageVector
  get() {
    if (_slack != null) {
      return _slack!!
    }
    _slack =
      ImageVector.Builder(
          name = "Slack",
          defaultWidth = 24.0.dp,
          defaultHeight = 24.0.dp,
          viewportWidth = 24.0f,
          viewportHeight = 24.0f,
        )
        .apply {
          // Opaque dark fill with no stroke, so only the outline's interior is painted.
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
            // Walks the twelve corners of a plus clockwise from (9,3). Each arm is 6 wide, x or y
            // from 9 to 15, and reaches the 3 and 21 edges. Every step is axis-aligned, which is
            // why only horizontal and vertical line commands are needed.
            moveTo(9.0f, 3.0f)
            horizontalLineTo(15.0f)
            verticalLineTo(9.0f)
            horizontalLineTo(21.0f)
            verticalLineTo(15.0f)
            horizontalLineTo(15.0f)
            verticalLineTo(21.0f)
            horizontalLineTo(9.0f)
            verticalLineTo(15.0f)
            horizontalLineTo(3.0f)
            verticalLineTo(9.0f)
            horizontalLineTo(9.0f)
            close()
          }
        }
        .buildPlaceholder()
    return _slack!!
  }
