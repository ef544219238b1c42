/*
 * Shows an enabled Link from compose.components with a no-op click, using entry 1 of a two-slot
 * table as its text. init decodes the table once from length-prefixed chunks of a packed source,
 * using mask and then decode with key 58.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link

internal object KitchenSinkLink {
    private val strings: Array<String?>

    init {
        // Unpacks the length-prefixed, XOR-encoded string table
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val packed = ""
        val packedLength = packed.length
        var chunkLength = '\u000b'
        var pos = -1
        while (true) {
            // An empty source sets both slots to empty strings and ends the loop.
            if (packed.isEmpty()) { decoded.fill(""); break }
            pos++
            decoded[count++] = decode(58, mask(packed.substring(pos, pos + chunkLength.code)))
            pos += chunkLength.code
            if (pos >= packedLength) {
                break
            }
            // Reads the next chunk's length from the char just past the current chunk.
            chunkLength = packed[pos]
        }
        strings = decoded
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        Link(strings[1]!!, onClick = {})
    }

    private fun mask(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x1f).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // Each char is XORed with key xor this salt; for example, index 2 uses 76.
            val salt = when (index % 7) {
                0 -> 72
                1 -> 122
                2 -> 76
                3 -> 37
                4 -> 108
                5 -> 87
                else -> 31
            }
            chars[index] = (chars[index].code xor (key xor salt)).toChar()
        }
        return String(chars).intern()
    }
}
