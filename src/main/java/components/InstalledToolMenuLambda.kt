/*
 * Builds a two-entry string table from one pool, with each chunk XOR-masked by a seven-step
 * repeating key, and shows entry 1, translated through I18n, as a Compose Text. Decoding runs
 * once, when the file-level value is first initialized; the composable only reads the result.
 */
package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

// Encoded strings, stored as length-prefixed chunks of one pool and decoded on first use.
private val menuStrings: Array<String> = run {
    val pool = ""
    val result = arrayOfNulls<String>(2)
    var index = 0
    val length = "".length
    var chunk = '\u0015'.code
    var offset = -1
    // A zero-length pool yields two blank entries, which keeps index 1 valid for the composable.
    if (length == 0) return@run Array(2) { "" }
    while (true) {
        offset++
        result[index++] = decodeChars(14, seedChars(pool.substring(offset, offset + chunk)))
        offset += chunk
        if (offset >= length) {
            break
        }
        // The character after each chunk gives the next chunk's length, and the offset++ at the
        // top of the loop skips past it.
        chunk = pool[offset].code
    }
    result.requireNoNulls()
}

private fun seedChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // A chunk of one character gets an extra XOR with 0x10 before the main mask.
        chars[0] = (chars[0].code xor 0x10).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        // The mask repeats every seven positions and is combined with key first; at position 0
        // with key 14, 14 xor 78 gives 64.
        val mask = when (position % 7) {
            0 -> 78
            1 -> 69
            2 -> 45
            3 -> 47
            4 -> 63
            5 -> 8
            else -> 16
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
internal fun InstalledToolMenuLambda(i18n: I18n) {
    // Entry 1 is used as the lookup key for the translation.
    Text(i18n.tr(menuStrings[1]))
}
