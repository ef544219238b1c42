/*
 * Shows a disabled jewel text Button with a no-op click whose label is entry 1 of strings. init
 * decodes the table from a packed source, with each length-prefixed chunk going through
 * toMaskedChars and then decodeString with key 0x2D.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

object KitchenSinkDisabledTextButton {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Button(strings[1], { }, enabled = false, textButton = true)
    }

    private fun toMaskedChars(s: String): CharArray {
        return s.toCharArray().also {
            if (it.size < 2) {
                it[0] = (it[0].code xor 0x51).toChar()
            }
        }
    }

    // Decodes one XOR-masked entry of the string table.
    private fun decodeString(key: Int, chars: CharArray): String {
        for (i in chars.indices)
            // Positions where i % 7 is 1 or 5 share 0x45, so they get the same XOR value.
            chars[i] = (chars[i].code xor (key xor when (i % 7) {
                0 -> 0x28
                1 -> 0x45
                2 -> 0x3D
                3 -> 0x11
                4 -> 0x50
                5 -> 0x45
                else -> 0x51
            })).toChar()
        return String(chars).intern()
    }

    private val strings: Array<String>

    init {
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val encoded: String = ""
        val length = encoded.length
        var chunkLength = '\u000b'
        var index = -1
        while (true) {
            // An empty source stops the loop at once, with both slots set to empty strings.
            if (encoded.isEmpty()) { decoded.fill(""); break }
            index++
            decoded[count++] = decodeString(
                0x2D,
                toMaskedChars(encoded.substring(index, index + chunkLength.code))
            )
            index += chunkLength.code
            // Stops once index reaches or passes the end of the source.
            if (index >= length) break
            chunkLength = encoded[index]
        }
        strings = @Suppress("UNCHECKED_CAST") (decoded as Array<String>)
    }
}
