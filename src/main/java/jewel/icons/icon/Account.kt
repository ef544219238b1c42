/*
 * Builds a two-shape vector image on first read of Icon.Account and caches it in a file-level
 * variable. The image's name comes from a table that is filled when the file's properties
 * initialize. That table is made by splitting a packed literal into length-prefixed chunks and
 * XOR-decoding each chunk. The getter reads only the second entry of the table.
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

/**
 * Cache for the built image: null until the first read of Account, then reused on later reads.
 */
private var _account: ImageVector? = null

public val Icon.Account: ImageVector
  get() {
    // A cached image is returned at once, so the builder below runs only while the cache is null.
    if (_account != null) {
      return _account!!
    }
    // Builds a 24 by 24 dp image whose viewport also spans 24 units, so path coordinates map one
    // to one onto dp.
    _account =
      ImageVector.Builder(
          name = strings[1],
          defaultWidth = 24.0.dp,
          defaultHeight = 24.0.dp,
          viewportWidth = 24.0f,
          viewportHeight = 24.0f,
        )
        .apply {
          // First shape: four cubic curves tracing a circle centred at (12, 6.5) with radius 2.5,
          // filled with an opaque ARGB color and no stroke.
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
            moveTo(14.5f, 6.5f)
            curveTo(14.5f, 7.8807f, 13.3807f, 9.0f, 12.0f, 9.0f)
            curveTo(10.6193f, 9.0f, 9.5f, 7.8807f, 9.5f, 6.5f)
            curveTo(9.5f, 5.1193f, 10.6193f, 4.0f, 12.0f, 4.0f)
            curveTo(13.3807f, 4.0f, 14.5f, 5.1193f, 14.5f, 6.5f)
            close()
          }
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
            // Second shape: a body running from y 11 down to y 22, with top corners rounded at
            // radius 4, closed back at (5, 15).
            moveTo(5.0f, 15.0f)
            curveTo(5.0f, 12.7909f, 6.7909f, 11.0f, 9.0f, 11.0f)
            horizontalLineTo(15.0f)
            curveTo(17.2091f, 11.0f, 19.0f, 12.7909f, 19.0f, 15.0f)
            verticalLineTo(22.0f)
            horizontalLineTo(5.0f)
            verticalLineTo(15.0f)
            close()
          }
        }
        .build()
    return _account!!
  }

// Splits the packed literal into length-prefixed chunks and decodes each one.
private val strings: Array<String> = run {
  // Room for exactly two results; count is the index of the next free slot.
  val decoded = arrayOfNulls<String>(2)
  var count = 0
  val encoded = ""
  val length = encoded.length
  // Length of the first chunk; each later length is the code of the character that follows the
  // previous chunk.
  var chunkLength = 6
  // Starts one before the literal so the increment opens the first chunk at index 0 and skips the
  // length character on later passes.
  var position = -1
  // An empty literal returns two empty entries here, before substring could be called on it.
  if (length == 0) return@run Array(2) { "" }
  while (true) {
    position++
    decoded[count++] = decodeChars(3, prepareChars(encoded.substring(position, position + chunkLength)))
    // Example: with the first length of 6, characters 0 to 5 are read and position becomes 6; the
    // code n of the character at 6 gives the next length, and the next pass reads 7 to 6+n.
    position += chunkLength
    if (position >= length) {
      break
    }
    chunkLength = encoded[position].code
  }
  @Suppress("UNCHECKED_CAST")
  decoded as Array<String>
}

/**
 * Copies the chunk; a one-character chunk also has that character XORed with 7 before decoding.
 */
private fun prepareChars(value: String): CharArray {
  val chars = value.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 7).toChar()
  }
  return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    // Mask repeats every 7 indices; index 8 gives 8 % 7 = 1 and mask 17, so with key 3 the
    // character is XORed with 3 xor 17 = 18.
    val mask =
      when (index % 7) {
        0 -> 1
        1 -> 17
        2 -> 12
        3 -> 77
        4 -> 122
        5 -> 34
        else -> 7
      }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  // intern returns the JVM's canonical instance for equal contents.
  return String(chars).intern()
}
