/*
 * Shows a jewel Input in its error state, with entry 1 as the value and entry 2 as both
 * placeholder and label. run builds the three-slot table when the object initializes, cutting a
 * packed source into length-prefixed chunks and passing each through prepare and then decode with
 * key 62.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

object KitchenSinkErrorInput {
    // Decoded once from the packed, obfuscated string table.
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = run {
        val encoded = ""
        val result = arrayOfNulls<String>(3)
        var count = 0
        var chunkLength = '\u000b'.code
        var offset = -1
        while (true) {
            if (encoded.isEmpty()) { result.fill(""); break }
            offset++
            result[count++] = decode(62, prepare(encoded.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset >= encoded.length) break
            // The char just after each chunk is its successor's length, and the next offset++
            // steps over it.
            chunkLength = encoded[offset].code
        }
        result as Array<String>
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        Input(strings[1], onChange = {}, isError = true, placeholder = strings[2], label = strings[2])
    }

    private fun prepare(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x78).toChar()
        }
        return chars
    }

    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The key cycles through seven values; for example, index 10 gives 10 % 7 = 3, which
            // selects key 113.
            val key = when (index % 7) {
                0 -> 24
                1 -> 88
                2 -> 10
                3 -> 113
                4 -> 56
                5 -> 102
                else -> 120
            }
            chars[index] = (chars[index].code xor (seed xor key)).toChar()
        }
        return String(chars).intern()
    }

}
