/*
 * Builds a 24 by 24 dp vector from three filled paths on first read and caches it in _blog, so
 * later reads return the same instance. Its name is the first entry of encodedStrings, a
 * file-private table filled once at file initialisation by cutting a packed source into
 * length-prefixed parts and passing each part through toKeyChars and then decodeString.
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

private var _blog: ImageVector? = null

public val Icon.Blog: ImageVector get() {
  // On a hit the builder below never runs; it runs only while _blog is null.
  _blog?.let { return it }
  // Blog Icon
  _blog = ImageVector.Builder(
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
    	pathFillType = PathFillType.NonZero
    ) {
    	moveTo(4.1f, 4.0f)
    	verticalLineTo(6.2f)
    	curveTo(11.6f, 6.8f, 17.5f, 12.7f, 18.3f, 20.1f)
    	horizontalLineTo(20.5f)
    	curveTo(19.7f, 11.5f, 12.8f, 4.6f, 4.1f, 4.0f)
    	close()
    }

    // Path 2
    path(
    	fill = SolidColor(Color(4279834908)),
    	fillAlpha = 1.0f,
    	stroke = null,
    	strokeAlpha = 1.0f,
    	strokeLineWidth = 0.0f,
    	strokeLineCap = StrokeCap.Butt,
    	strokeLineJoin = StrokeJoin.Miter,
    	strokeLineMiter = 4.0f,
    	pathFillType = PathFillType.NonZero
    ) {
    	moveTo(4.1f, 10.0f)
    	verticalLineTo(12.2f)
    	curveTo(8.3f, 12.7f, 11.6f, 16.0f, 12.3f, 20.1f)
    	horizontalLineTo(14.5f)
    	curveTo(13.8f, 14.8f, 9.5f, 10.5f, 4.1f, 10.0f)
    	close()
    }

    // Path 3
    path(
    	fill = SolidColor(Color(4279834908)),
    	fillAlpha = 1.0f,
    	stroke = null,
    	strokeAlpha = 1.0f,
    	strokeLineWidth = 0.0f,
    	strokeLineCap = StrokeCap.Butt,
    	strokeLineJoin = StrokeJoin.Miter,
    	strokeLineMiter = 4.0f,
    	pathFillType = PathFillType.NonZero
    ) {
    	// Four cubic curves approximate a circle of radius 2.2 centred at (5.7, 18.7).
    	moveTo(3.5f, 18.7f)
    	curveTo(3.5f, 17.5f, 4.5f, 16.5f, 5.7f, 16.5f)
    	curveTo(6.9f, 16.5f, 7.9f, 17.5f, 7.9f, 18.7f)
    	curveTo(7.9f, 19.9f, 6.9f, 20.9f, 5.7f, 20.9f)
    	curveTo(4.5f, 20.9f, 3.5f, 19.9f, 3.5f, 18.7f)
    	close()
    }
  }.build()
  return _blog!!
}

// Splits the packed source into length-prefixed parts and decodes each one.
private val encodedStrings: Array<String> = run {
    // Only two slots exist, so the source may hold at most two parts.
    val decoded = arrayOfNulls<String>(2)
    var count = 0
    val source = ""
    val length = source.length
    var partLength = 4
    // Starts at -1 because the loop increments first: with a first part of 4 and a length
    // character at index 4 holding 3, the parts span indices 0 to 3 and 5 to 7.
    var position = -1
    // With no source characters nothing is decoded and two empty entries are returned.
    if (length == 0) return@run Array(2) { "" }
    while (true) {
        position++
        decoded[count++] = decodeString(26, toKeyChars(source.substring(position, position + partLength)))
        position += partLength
        // Stopping on position >= length means the last part needs no trailing length character.
        if (position >= length) {
            break
        }
        partLength = source[position].code
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

/**
 * Only a one-character part has its character XORed with 0x2c; longer parts pass through
 * unchanged.
 */
private fun toKeyChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2c).toChar()
    }
    return chars
}

/**
 * Each character is XORed in place with key XOR a mask chosen by index mod 7, so index 9 uses the
 * index-2 mask; the result is interned so equal strings share one instance.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 61
            1 -> 118
            2 -> 22
            3 -> 17
            4 -> 113
            5 -> 11
            else -> 44
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
