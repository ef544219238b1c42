/*
 * Shows an HTML fragment built from five stored text pieces, two of them passed through
 * translation. The pieces are unpacked once into one array. Each chunk is flipped if it has a
 * single character, then XORed by position and interned.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.jewel.SimpleHtmlView
import org.xnap.commons.i18n.I18n

// Text pieces are stored packed and XOR-obfuscated; they are decoded once when the file class loads.
private val htmlStrings: Array<String?> =
    arrayOfNulls<String>(5).also { decoded ->
        val next = unpackHtmlStrings("", 0x120, 24, decoded, 0)
        // Starts filling at the slot the first call returned, so the two calls share one array
        // without overlap.
        unpackHtmlStrings("", 6, 76, decoded, next)
    }

@Composable
internal fun AppearanceBehaviorHtmlContent(i18n: I18n) {
    SimpleHtmlView(
        buildString {
            // Pieces 3, 2 and 4 go in untranslated around the translated pieces 0 and 1.
            append(htmlStrings[3])
            append(i18n.tr(htmlStrings[0]))
            append(htmlStrings[2])
            append(i18n.tr(htmlStrings[1]))
            append(htmlStrings[4])
        },
    )
}

// The first chunk has the given length; every following chunk is prefixed by a char holding its length.
private fun unpackHtmlStrings(
    packed: String,
    firstLength: Int,
    key: Int,
    out: Array<String?>,
    start: Int,
): Int {
    var count = start
    var length = firstLength
    var index = -1
    if (packed.isEmpty()) { out.fill("", count); return out.size }
    while (true) {
        index++
        out[count++] = xorHtmlChars(key, flipSingleHtmlChar(packed.substring(index, index + length)))
        index += length
        if (index >= packed.length) {
            return count
        }
        // The char after each chunk holds the next chunk's length, and the loop's index++ then
        // skips it. Example: with first length 3, the loop reads 0..2, packed[3] gives 2, and the
        // next chunk is 4..5.
        length = packed[index].code
    }
}

private fun flipSingleHtmlChar(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x7a).toChar()
    }
    return chars
}

private fun xorHtmlChars(
    key: Int,
    chars: CharArray,
): String {
    for (i in chars.indices) {
        val mask =
            when (i % 7) {
                0 -> 64
                1 -> 91
                2 -> 37
                3 -> 100
                4 -> 98
                5 -> 33
                else -> 122
            }
        // Example: with key 24 at i = 9, i % 7 = 2 gives mask 37, so the char is XORed with 61.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
