/*
 * Shows a disabled, danger-styled jewel text Button with a no-op click, labelled with entry 1 of
 * strings. Although strings is declared below the methods, init still sets it before invoke can
 * run, because the object is initialized on first access.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

object KitchenSinkDisabledDangerTextButton {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Button(strings[1], { }, enabled = false, textButton = true, danger = true)
    }

    private fun toMaskedChars(s: String): CharArray {
        return s.toCharArray().also {
            if (it.size < 2) {
                it[0] = (it[0].code xor 0x66).toChar()
            }
        }
    }

    // Decodes one XOR-masked entry of the string table.
    private fun decodeString(key: Int, chars: CharArray): String {
        for (i in chars.indices)
            // XORs each char with key xor a byte picked by i % 7; for example, i = 8 picks 0x79.
            chars[i] = (chars[i].code xor (key xor when (i % 7) {
                0 -> 0x24
                1 -> 0x79
                2 -> 0x24
                3 -> 0x42
                4 -> 0x32
                5 -> 0x56
                else -> 0x66
            })).toChar()
        return String(chars).intern()
    }

    private val strings: Array<String>

    init {
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val encoded: String = ""
        val length = encoded.length
        // The first chunk spans 11 chars. index starts at -1 so that the first increment lands on
        // 0.
        var chunkLength = '\u000b'
        var index = -1
        while (true) {
            // An empty source fills both slots with empty strings before the cast below.
            if (encoded.isEmpty()) { decoded.fill(""); break }
            index++
            decoded[count++] = decodeString(
                0x0B,
                toMaskedChars(encoded.substring(index, index + chunkLength.code))
            )
            index += chunkLength.code
            if (index >= length) break
            chunkLength = encoded[index]
        }
        strings = @Suppress("UNCHECKED_CAST") (decoded as Array<String>)
    }
}
