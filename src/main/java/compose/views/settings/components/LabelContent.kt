/*
 * Renders a Label showing the I18n.tr translation of the third entry in labels. Those entries are
 * unpacked once, when the file loads: the packed string is cut into chunks, and each chunk goes
 * through prepareLabel and then decodeLabel.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

// Obfuscated texts, packed as length-prefixed chunks and decoded when the file class loads.
private val labels: Array<String?> = run {
    val packed = ""
    val result = arrayOfNulls<String>(3)
    var count = 0
    val length = packed.length
    // The first chunk's length comes from this constant (19). Each later chunk's length is read
    // from the char just after the previous chunk, which offset++ then skips.
    var chunkLength = '\u0013'.code
    var offset = -1
    while (true) {
        if (packed.isEmpty()) { result.fill(""); break }
        offset++
        result[count++] = decodeLabel(84, prepareLabel(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    result
}

@Composable
internal fun RowScope.LabelContent(i18n: I18n) {

    Label(text = i18n.tr(labels[2]))
}

private fun prepareLabel(encoded: String): CharArray {
    val chars = encoded.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x16).toChar()
    }
    return chars
}

private fun decodeLabel(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // With key 84, index 0 uses mask 111, so that char is XORed with 59.
        val mask = when (index % 7) {
            0 -> 111
            1 -> 48
            2 -> 26
            3 -> 106
            4 -> 2
            5 -> 76
            else -> 22
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
