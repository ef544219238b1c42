/*
 * Lazily builds and caches a 24 by 24 dp vector, exposed as an extension property on Icon. The
 * first read builds one filled ten-vertex polygon and stores it, and every later read returns the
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
 * Null until the getter first runs; never reset afterwards.
 */
private var _whatsNew: ImageVector? = null

public val Icon.WhatsNew: ImageVector
  get() {
    if (_whatsNew != null) {
      return _whatsNew!!
    }
    _whatsNew =
      ImageVector.Builder(
          name = "WhatsNew",
          defaultWidth = 24.0.dp,
          defaultHeight = 24.0.dp,
          viewportWidth = 24.0f,
          viewportHeight = 24.0f,
        )
        .apply {
          // Single opaque dark fill without a stroke.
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
            // Alternates five outer points, (12,2.5), (21.5,9.4), (17.9,20.6), (6.1,20.6) and
            // (2.5,9.4), with five inner points to make a star. The x values mirror around 12, so
            // the shape is symmetric left to right.
            moveTo(12.0f, 2.5f)
            lineTo(14.4f, 9.3f)
            lineTo(21.5f, 9.4f)
            lineTo(15.8f, 13.7f)
            lineTo(17.9f, 20.6f)
            lineTo(12.0f, 16.5f)
            lineTo(6.1f, 20.6f)
            lineTo(8.2f, 13.7f)
            lineTo(2.5f, 9.4f)
            lineTo(9.6f, 9.3f)
            close()
          }
        }
        .buildPlaceholder()
    return _whatsNew!!
  }
