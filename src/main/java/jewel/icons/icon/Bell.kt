/*
 * Builds a two-shape vector image on first read of Icon.Bell and caches it in a file-level
 * variable. The image's name comes from a table that is filled when the file's properties
 * initialize. That table is made by splitting a packed literal into length-prefixed chunks and
 * XOR-decoding each chunk. The getter reads only the first entry of the table.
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
 * Cache for the built image: null until the first read of Bell, then reused on later reads.
 */
private var _bell: ImageVector? = null

public val Icon.Bell: ImageVector
  get() {
    // A cached image is returned at once, so the builder below runs only while the cache is null.
    if (_bell != null) {
      return _bell!!
    }
    // Builds a 24 by 24 dp image whose viewport also spans 24 units, so path coordinates map one
    // to one onto dp.
    _bell =
      ImageVector.Builder(
          name = strings[0],
          defaultWidth = 24.0.dp,
          defaultHeight = 24.0.dp,
          viewportWidth = 24.0f,
          viewportHeight = 24.0f,
        )
        .apply {
          // First shape: sides slant out from near (8, 5.8) and (16, 5.8) to a base along y 17
          // from x 4 to 20, and the top is rounded through (12, 3).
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
            moveTo(7.991f, 5.8252f)
            lineTo(4.0f, 17.0f)
            horizontalLineTo(20.0f)
            lineTo(16.009f, 5.8252f)
            curveTo(15.4039f, 4.131f, 13.7991f, 3.0f, 12.0f, 3.0f)
            curveTo(10.2009f, 3.0f, 8.5961f, 4.131f, 7.991f, 5.8252f)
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
            // Second shape: a half-round below a flat edge along y 19 from x 9 to 15, bottoming
            // out near (12, 21.9).
            moveTo(12.0f, 21.9231f)
            curveTo(10.3645f, 21.944f, 9.0215f, 20.6355f, 9.0f, 19.0f)
            horizontalLineTo(15.0f)
            curveTo(14.9785f, 20.6355f, 13.6355f, 21.944f, 12.0f, 21.9231f)
            close()
          }
        }
        .build()
    return _bell!!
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
  var chunkLength = 4
  // Starts one before the literal so the increment opens the first chunk at index 0 and skips the
  // length character on later passes.
  var position = -1
  // An empty literal returns two empty entries here, before substring could be called on it.
  if (length == 0) return@run Array(2) { "" }
  while (true) {
    position++
    decoded[count++] = decodeChars(126, prepareChars(encoded.substring(position, position + chunkLength)))
    // Example: with the first length of 4, characters 0 to 3 are read and position becomes 4; the
    // code n of the character at 4 gives the next length, and the next pass reads 5 to 4+n.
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
 * Copies the chunk; a one-character chunk also has that character XORed with 0x25 before decoding.
 */
private fun prepareChars(value: String): CharArray {
  val chars = value.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 0x25).toChar()
  }
  return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    // Mask repeats every 7 indices; index 8 gives 8 % 7 = 1 and mask 51, so with key 126 the
    // character is XORed with 126 xor 51 = 77.
    val mask =
      when (index % 7) {
        0 -> 79
        1 -> 51
        2 -> 44
        3 -> 100
        4 -> 110
        5 -> 16
        else -> 37
      }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  // intern returns the JVM's canonical instance for equal contents.
  return String(chars).intern()
}
