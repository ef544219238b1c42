/*
 * Draws a danger-styled jewel LinkButton with a no-op click, labelled with entry 1 of a two-slot
 * table. init decodes the table once from a packed source, passing each chunk through mask and
 * then decode with key 118.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.LinkButton

internal object KitchenSinkDangerLinkButton {
    private val strings: Array<String?>

    init {
        // Unpacks the length-prefixed, XOR-encoded string table
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val packed = ""
        val packedLength = packed.length
        // Holds the first chunk's length as a char, code 11. Each later length is the char right
        // after the chunk just read.
        var chunkLength = '\u000b'
        var pos = -1
        while (true) {
            if (packed.isEmpty()) { decoded.fill(""); break }
            pos++
            decoded[count++] = decode(118, mask(packed.substring(pos, pos + chunkLength.code)))
            pos += chunkLength.code
            if (pos >= packedLength) {
                break
            }
            chunkLength = packed[pos]
        }
        strings = decoded
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        LinkButton(strings[1]!!, {}, danger = true)
    }

    private fun mask(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x58).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The salt repeats every seven chars; for example, index 7 wraps to 7 % 7 = 0 and uses
            // 30 again.
            val salt = when (index % 7) {
                0 -> 30
                1 -> 73
                2 -> 30
                3 -> 16
                4 -> 59
                5 -> 105
                else -> 88
            }
            chars[index] = (chars[index].code xor (key xor salt)).toChar()
        }
        return String(chars).intern()
    }
}
