/*
 * Builds a 24 by 24 dp vector from one even-odd filled polygon on first read and caches it in
 * _checkmark. The polygon is a V-shaped band, and the vector is named by entry 0 of this file's
 * own encodedStrings, whose first part is 9 characters long and is decoded with key 39.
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

private var _checkmark: ImageVector? = null

public val Icon.Checkmark: ImageVector get() {
  // Returns the cached instance, so every reader after the first shares one vector.
  _checkmark?.let { return it }
  // Checkmark Icon
  _checkmark = ImageVector.Builder(
    name = encodedStrings[0],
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
    	// The band is 2 units thick: each offset of 1.414 on both axes lies across a 45-degree
    	// edge, and the square root of 1.414 squared twice is 2.
    	moveTo(8.416f, 20.414f)
    	lineTo(2.293f, 14.291f)
    	lineTo(3.707f, 12.877f)
    	lineTo(8.416f, 17.586f)
    	lineTo(21.209f, 4.793f)
    	lineTo(22.623f, 6.207f)
    	lineTo(8.416f, 20.414f)
    	close()
    }
  }.build()
  return _checkmark!!
}

// Splits the packed source into length-prefixed parts and decodes each one.
private val encodedStrings: Array<String> = run {
    val decoded = arrayOfNulls<String>(2)
    var count = 0
    val source = ""
    val length = source.length
    var partLength = 9
    var position = -1
    // Only a non-empty source reaches the loop; each later part length comes from the character
    // just before that part.
    if (length == 0) return@run Array(2) { "" }
    while (true) {
        position++
        decoded[count++] = decodeString(39, toKeyChars(source.substring(position, position + partLength)))
        position += partLength
        if (position >= length) {
            break
        }
        partLength = source[position].code
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

private fun toKeyChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x49).toChar()
    }
    return chars
}

/**
 * Masks repeat every seven characters, so index 7 reuses the index-0 mask; the result is interned.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 111
            1 -> 16
            2 -> 16
            3 -> 78
            4 -> 102
            5 -> 34
            else -> 73
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
