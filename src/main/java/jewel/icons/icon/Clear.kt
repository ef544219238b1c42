/*
 * Builds a 24 by 24 dp X-shaped vector as one 12-corner even-odd polygon on first read and caches
 * it in _clear. Its name is entry 1 of this file's encodedStrings, whose first part is 6
 * characters long and decodes with key 91.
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

private var _clear: ImageVector? = null

public val Icon.Clear: ImageVector get() {
  // Reading Clear twice returns the identical instance built by the first read.
  _clear?.let { return it }
  // Clear Icon
  _clear = ImageVector.Builder(
    name = encodedStrings[1],
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24.0f,
    viewportHeight = 24.0f
  ).apply {

    // Path 1
    path(
    	fill = SolidColor(Color(4279834908)),
    	fillAlpha = 1.0f,
    	stroke = null,
    	strokeAlpha = 1.0f,
    	strokeLineWidth = 0.0f,
    	strokeLineCap = StrokeCap.Butt,
    	strokeLineJoin = StrokeJoin.Miter,
    	strokeLineMiter = 4.0f,
    	pathFillType = PathFillType.EvenOdd
    ) {
    	// The arms are 2 units wide: 19.707 and 18.293 lie 1.414 either side of each corner, and
    	// the inner corners sit 1.414 from the centre, e.g. 10.586 is 12 minus 1.414.
    	moveTo(19.707f, 5.707f)
    	lineTo(18.293f, 4.293f)
    	lineTo(12.0f, 10.586f)
    	lineTo(5.707f, 4.293f)
    	lineTo(4.293f, 5.707f)
    	lineTo(10.586f, 12.0f)
    	lineTo(4.293f, 18.293f)
    	lineTo(5.707f, 19.707f)
    	lineTo(12.0f, 13.414f)
    	lineTo(18.293f, 19.707f)
    	lineTo(19.707f, 18.293f)
    	lineTo(13.414f, 12.0f)
    	lineTo(19.707f, 5.707f)
    	close()
    }
  }.build()
  return _clear!!
}

// Splits the packed source into length-prefixed parts and decodes each one.
private val encodedStrings: Array<String> = run {
    val decoded = arrayOfNulls<String>(2)
    var count = 0
    val source = ""
    val length = source.length
    // The first part's length is fixed here; each later one comes from the character just before
    // that part.
    var partLength = 6
    var position = -1
    if (length == 0) return@run Array(2) { "" }
    while (true) {
        position++
        decoded[count++] = decodeString(91, toKeyChars(source.substring(position, position + partLength)))
        position += partLength
        if (position >= length) {
            break
        }
        partLength = source[position].code
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

/**
 * Parts of one character get an extra XOR with 0x1b before decoding.
 */
private fun toKeyChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x1b).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 11
            1 -> 41
            2 -> 57
            3 -> 104
            4 -> 32
            5 -> 2
            else -> 27
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
