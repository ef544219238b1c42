/*
 * Shows a translated link button whose click sets the shared full-text-shown state to false. Its
 * label comes from an array that two chained calls unpack once at class load. The chunks follow
 * the same scheme as the HTML pieces, but with their own keys and masks.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import jewel.LinkButton
import org.xnap.commons.i18n.I18n

// Text pieces are stored packed and XOR-obfuscated; they are decoded once when the file class loads.
private val linkStrings: Array<String?> =
    arrayOfNulls<String>(4).also { decoded ->
        val next = unpackLinkStrings("", 0x16, 109, decoded, 0)
        // Starts at the slot the first call returned, so the two calls fill the array back to
        // back.
        unpackLinkStrings("", 9, 124, decoded, next)
    }

@Composable
internal fun RowScope.AppearanceBehaviorLinkContent(
    i18n: I18n,
    fullTextShown: MutableState<Boolean>,
) {
    // remember keyed on fullTextShown keeps one click lambda across recompositions until a
    // different state object is passed.
    LinkButton(
        i18n.tr(linkStrings[2]),
        remember(fullTextShown) { { fullTextShown.value = false } },
    )
}

// The first chunk has the given length; every following chunk is prefixed by a char holding its length.
private fun unpackLinkStrings(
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
        out[count++] = xorLinkChars(key, flipSingleLinkChar(packed.substring(index, index + length)))
        index += length
        if (index >= packed.length) {
            return count
        }
        // Reads the next chunk's length from the char that follows the current chunk.
        length = packed[index].code
    }
}

private fun flipSingleLinkChar(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x56).toChar()
    }
    return chars
}

private fun xorLinkChars(
    key: Int,
    chars: CharArray,
): String {
    for (i in chars.indices) {
        val mask =
            when (i % 7) {
                0 -> 43
                1 -> 113
                2 -> 71
                3 -> 93
                4 -> 37
                5 -> 38
                else -> 86
            }
        // Example: with key 109 at i = 0, mask 43 applies, so that char is XORed with 70.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
