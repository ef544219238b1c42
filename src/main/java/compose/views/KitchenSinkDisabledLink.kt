/*
 * Shows a disabled Link from compose.components with a no-op click, using entry 0 of a two-slot
 * table as its text. init fills the table once by cutting a packed source into length-prefixed
 * chunks and passing each through mask and then decode with key 6.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link

internal object KitchenSinkDisabledLink {
    private val strings: Array<String?>

    init {
        // Unpacks the length-prefixed, XOR-encoded string table
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val packed = ""
        val packedLength = packed.length
        // The first chunk length is '\r', code 13. Each following length is the char after the
        // previous chunk.
        var chunkLength = '\r'
        var pos = -1
        while (true) {
            if (packed.isEmpty()) { decoded.fill(""); break }
            pos++
            decoded[count++] = decode(6, mask(packed.substring(pos, pos + chunkLength.code)))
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
        Link(strings[0]!!, onClick = {}, enabled = false)
    }

    private fun mask(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x68).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The salt cycles with period seven, so index 13 reuses index 6's value of 104.
            val salt = when (index % 7) {
                0 -> 37
                1 -> 91
                2 -> 61
                3 -> 8
                4 -> 100
                5 -> 56
                else -> 104
            }
            chars[index] = (chars[index].code xor (key xor salt)).toChar()
        }
        return String(chars).intern()
    }
}
