/*
 * Shows a jewel Label whose text is entry 0 of a two-slot table that init decodes once. init
 * splits a packed source into length-prefixed chunks and runs each through mask and then decode
 * with key 117.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label

internal object KitchenSinkLabel {
    private val strings: Array<String?>

    init {
        // Unpacks the length-prefixed, XOR-encoded string table
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val packed = ""
        val packedLength = packed.length
        // The first chunk is 5 chars. For example, pos goes -1, 0, 5, and the char at 5 sets the
        // next length.
        var chunkLength = '\u0005'
        var pos = -1
        while (true) {
            if (packed.isEmpty()) { decoded.fill(""); break }
            pos++
            decoded[count++] = decode(117, mask(packed.substring(pos, pos + chunkLength.code)))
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
        Label(strings[0]!!)
    }

    private fun mask(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        if (chars.size < 2) {
            // Reached only by one-char chunks, which get an extra XOR with 0x2b.
            chars[0] = (chars[0].code xor 0x2b).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The salt wraps every seven chars; for example, index 13 uses 43.
            val salt = when (index % 7) {
                0 -> 82
                1 -> 9
                2 -> 24
                3 -> 6
                4 -> 39
                5 -> 117
                else -> 43
            }
            chars[index] = (chars[index].code xor (key xor salt)).toChar()
        }
        return String(chars).intern()
    }
}
