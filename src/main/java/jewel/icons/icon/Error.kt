/*
 * Builds a 24 by 24 dp vector on first read and caches it in _error: a circle of radius 9 around
 * (12, 12) with an X cut out of it by the even-odd rule. Its name comes from strings, a
 * file-private table split at file initialisation into length-prefixed segments, each passed
 * through prepareChars and then decodeString.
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
        // The first segment is 5 characters long; index starts at -1 because the loop increments
        // before reading.
        var segmentSize = 5
        var index = -1
        if (length == 0) return@run buffer
        while (true) {
            index++
            buffer[segmentCount++] = decodeString(14, prepareChars(table.substring(index, index + segmentSize)))
            index += segmentSize
            if (index >= length) break
            // every following segment is preceded by a char holding its length
            segmentSize = table[index].code
        }

        buffer
    }

private var _error: ImageVector? = null

public val Icon.Error: ImageVector
  get() {
    if (_error != null) {
      return _error!!
    }
    _error = ImageVector.Builder(
        name = "" + strings["".length],
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24.0f,
        viewportHeight = 24.0f,
    ).apply {
      path(
          fill = SolidColor(Color(4279834908)),
          stroke = null,
          strokeLineWidth = 0.0f,
          strokeLineCap = StrokeCap.Butt,
          strokeLineJoin = StrokeJoin.Miter,
          strokeLineMiter = 4.0f,
          pathFillType = PathFillType.EvenOdd,
      ) {
        moveTo(12.0f, 21.0f)
        // Control points 4.9706 off each end give the usual cubic quarter-circle factor: 4.9706
        // divided by the radius 9 is about 0.5523.
        curveTo(16.9706f, 21.0f, 21.0f, 16.9706f, 21.0f, 12.0f)
        curveTo(21.0f, 7.0294f, 16.9706f, 3.0f, 12.0f, 3.0f)
        curveTo(7.0294f, 3.0f, 3.0f, 7.0294f, 3.0f, 12.0f)
        curveTo(3.0f, 16.9706f, 7.0294f, 21.0f, 12.0f, 21.0f)
        close()
        // The X here is about 2 units across each arm; because it lies inside the circle, EvenOdd
        // turns it into a hole.
        moveTo(15.351f, 7.235f)
        lineTo(16.765f, 8.649f)
        lineTo(13.414f, 12.0f)
        lineTo(16.703f, 15.288f)
        lineTo(15.288f, 16.703f)
        lineTo(12.0f, 13.414f)
        lineTo(8.743f, 16.671f)
        lineTo(7.329f, 15.257f)
        lineTo(10.586f, 12.0f)
        lineTo(7.221f, 8.635f)
        lineTo(8.635f, 7.222f)
        lineTo(12.0f, 10.585f)
        lineTo(15.351f, 7.235f)
        close()
      }
    }.build()

    return _error!!
  }

// XORs each char with the key and a position-dependent value
private fun decodeString(
  
  xorKey: Int,
  chars: CharArray,
): String {
  
  // The mask cycles every 7 positions, so i = 8 takes the i = 1 value, and it is combined with
  // xorKey before the XOR.
  for (i in chars.indices) {
    chars[i] = (chars[i].code xor (xorKey xor 
        when (i % 7) {
          0 -> 74
          1 -> 79
          2 -> 105
          3 -> 37
          4 -> 33
          5 -> 94
          else -> 4
        }
    )).toChar()
  }
  return String(chars).intern()
}

/**
 * Only a one-character segment has its character XORed with 4 before decoding.
 */
private fun prepareChars(key: String): CharArray {
  val chars = key.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 4).toChar()
  }
  return chars
}
