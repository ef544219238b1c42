/*
 * Builds a 24 by 24 dp vector on first read and caches it in _expand: a 2-unit stroke along an
 * open chevron from (9, 19) to (16, 12) to (9, 5), with a transparent fill. Its name comes from
 * this file's strings table, built at file initialisation from length-prefixed segments, with a
 * first segment of 6 characters and key 51.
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
import jewel.icons.Icon

private val strings: Array<String> =
    run {
        val table = ""
        val buffer = Array(2) { "" }
        var segmentCount = 0
        val length = table.length
        var segmentSize = 6
        var index = -1
        // An empty table skips decoding and returns the buffer's initial entries.
        if (length == 0) return@run buffer
        while (true) {
            index++
            buffer[segmentCount++] = decodeString(51, prepareChars(table.substring(index, index + segmentSize)))
            index += segmentSize
            if (index >= length) break
            // every following segment is preceded by a char holding its length
            segmentSize = table[index].code
        }

        buffer
    }

private var _expand: ImageVector? = null

public val Icon.Expand: ImageVector
  get() {
    if (_expand != null) {
      return _expand!!
    }
    _expand = ImageVector.Builder(
        name = "" + strings["".length],
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24.0f,
        viewportHeight = 24.0f,
    ).apply {
      // The transparent fill leaves only the stroke visible. With no close() the two ends stay
      // apart, so the shape is an open arrowhead pointing right.
      path(
          fill = SolidColor(Color.Transparent),
          stroke = SolidColor(Color(4279834908)),
          strokeLineWidth = 2.0f,
          strokeLineCap = StrokeCap.Butt,
          strokeLineJoin = StrokeJoin.Miter,
          strokeLineMiter = 4.0f,
          pathFillType = PathFillType.NonZero,
      ) {
        moveTo(9.0f, 19.0f)
        lineTo(16.0f, 12.0f)
        lineTo(9.0f, 5.0f)
      }
    }.build()

    return _expand!!
  }

// XORs each char with the key and a position-dependent value
private fun decodeString(
  
  xorKey: Int,
  chars: CharArray,
): String {
  
  // Masks repeat every seven characters, so index 7 reuses the index-0 value.
  for (i in chars.indices) {
    chars[i] = (chars[i].code xor (xorKey xor 
        when (i % 7) {
          0 -> 116
          1 -> 37
          2 -> 32
          3 -> 8
          4 -> 9
          5 -> 108
          else -> 106
        }
    )).toChar()
  }
  return String(chars).intern()
}

/**
 * Only one-character segments are XORed with 106 first.
 */
private fun prepareChars(key: String): CharArray {
  val chars = key.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 106).toChar()
  }
  return chars
}
