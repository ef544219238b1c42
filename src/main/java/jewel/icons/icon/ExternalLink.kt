/*
 * Builds a 24 by 24 dp vector on first read and caches it in _externalLink. It is made of three
 * filled bars, each 2 units thick: a top bar, a right-hand upright and a diagonal. Its name is
 * read from strings, built at file initialisation from length-prefixed segments with a first
 * segment of 6 characters and key 35. That initialisation also calls updateStateFlag(0), and
 * stateFlag is then read through the public readStateFlag and stateMarker.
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
        // Top-level properties initialise in file order, so this call runs before the stateFlag
        // initialiser below, which then sets the field to 0 again. Any other argument here would
        // be overwritten.
        updateStateFlag(0)
        var segmentSize = 6
        var index = -1
        if (length == 0) return@run buffer
        while (true) {
            index++
            buffer[segmentCount++] = decodeString(35, prepareChars(table.substring(index, index + segmentSize)))
            index += segmentSize
            if (index >= length) break
            // every following segment is preceded by a char holding its length
            segmentSize = table[index].code
        }

        buffer
    }

private var stateFlag = 0

private var _externalLink: ImageVector? = null

public val Icon.ExternalLink: ImageVector
  get() {
    if (_externalLink != null) {
      return _externalLink!!
    }
    _externalLink = ImageVector.Builder(
        name = "" + strings["".length + 1],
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
          pathFillType = PathFillType.NonZero,
      ) {
        moveTo(8.0f, 6.0f)
        // Relative moves trace (8, 6), (18, 6), (18, 8), (8, 8): a 10 by 2 bar.
        horizontalLineToRelative(10.0f)
        verticalLineToRelative(2.0f)
        horizontalLineToRelative(-10.0f)
        close()
      }
      path(
          fill = SolidColor(Color(4279834908)),
          stroke = null,
          strokeLineWidth = 0.0f,
          strokeLineCap = StrokeCap.Butt,
          strokeLineJoin = StrokeJoin.Miter,
          strokeLineMiter = 4.0f,
          pathFillType = PathFillType.NonZero,
      ) {
        moveTo(16.0f, 16.0f)
        // From (16, 16) the offsets reach (16, 6), (18, 6) and (18, 16): a 2 by 10 upright.
        lineToRelative(0.0f, -10.0f)
        lineToRelative(2.0f, -0.0f)
        lineToRelative(0.0f, 10.0f)
        close()
      }
      path(
          fill = SolidColor(Color(4279834908)),
          stroke = null,
          strokeLineWidth = 0.0f,
          strokeLineCap = StrokeCap.Butt,
          strokeLineJoin = StrokeJoin.Miter,
          strokeLineMiter = 4.0f,
          pathFillType = PathFillType.NonZero,
      ) {
        moveTo(5.2285f, 17.2982f)
        // Each 11.1306 step runs along the 45-degree diagonal, and the 1.4142 step on both axes
        // sets a thickness of 2.
        lineToRelative(11.1306f, -11.1306f)
        lineToRelative(1.4142f, 1.4142f)
        lineToRelative(-11.1306f, 11.1306f)
        close()
      }
    }.build()

    return _externalLink!!
  }

fun updateStateFlag(value: Int) {
  stateFlag = value
}

fun readStateFlag(): Int {
  return stateFlag
}

/**
 * Returns 76 while stateFlag is 0 and 0 for any other value.
 */
fun stateMarker(): Int {
  if (readStateFlag() == 0) {
    return 76
  }
  return 0
}

// XORs each char with the key and a position-dependent value
private fun decodeString(
  
  xorKey: Int,
  chars: CharArray,
): String {
  
  // Masks repeat every seven characters and are combined with xorKey; results are interned.
  for (i in chars.indices) {
    chars[i] = (chars[i].code xor (xorKey xor 
        when (i % 7) {
          0 -> 6
          1 -> 28
          2 -> 63
          3 -> 103
          4 -> 78
          5 -> 10
          else -> 111
        }
    )).toChar()
  }
  return String(chars).intern()
}

private fun prepareChars(key: String): CharArray {
  val chars = key.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 111).toChar()
  }
  return chars
}
