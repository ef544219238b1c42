/*
 * Renders a primary button with the danger style, labelled by slot 1 of a string table built once,
 * when the object is first accessed. The table uses the same chunk walk as the other kitchen-sink
 * buttons. The first chunk is 11 characters, each later length is the character before its chunk,
 * prepare XORs a one-character chunk with 0x4b, and decode XORs every character with seed 63
 * combined with a seven-step key.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

object KitchenSinkPrimaryDangerButton {
    // Decoded once from the packed, obfuscated string table.
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = run {
        val encoded = ""
        val result = arrayOfNulls<String>(2)
        var count = 0
        var chunkLength = '\u000b'.code
        var offset = -1
        while (true) {
            if (encoded.isEmpty()) { result.fill(""); break }
            offset++
            result[count++] = decode(63, prepare(encoded.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset >= encoded.length) break
            chunkLength = encoded[offset].code
        }
        // The unchecked cast relies on every slot having been written, either by the loop or by
        // fill.
        result as Array<String>
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        Button(text = strings[1], onClick = {}, primary = true, danger = true)
    }

    private fun prepare(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x4b).toChar()
        }
        return chars
    }

    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The key repeats every seven positions, so index 8 uses the entry for 8 % 7 = 1.
            val key = when (index % 7) {
                0 -> 59
                1 -> 63
                2 -> 73
                3 -> 79
                4 -> 43
                5 -> 100
                else -> 75
            }
            chars[index] = (chars[index].code xor (seed xor key)).toChar()
        }
        return String(chars).intern()
    }

}
