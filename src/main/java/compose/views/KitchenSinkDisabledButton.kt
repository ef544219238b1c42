/*
 * Shows a disabled jewel Button labelled with entry 1 of a string table that init builds once.
 * Each length-prefixed chunk of a packed source goes through unmask and then decode with key 45,
 * and onClick is set to ComposableSingletonsKitchenSinkKt20Lambda1.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object KitchenSinkDisabledButton {

    private val strings: Array<String?>

    // Builds the string table from its masked, length-prefixed form
    init {
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val encoded = ""
        val length = encoded.length
        var chunk = '\u000b'.code
        var pos = -1
        while (true) {
            // With an empty source, both slots become empty strings and no chunk is cut.
            if (encoded.isEmpty()) { decoded.fill(""); break }
            pos++
            decoded[count++] = decode(45, unmask(encoded.substring(pos, pos + chunk)))
            pos += chunk
            if (pos >= length) {
                break
            }
            chunk = encoded[pos].code
        }
        strings = decoded
    }

    val onClick: () -> Unit = ComposableSingletonsKitchenSinkKt20Lambda1

    @Composable
    fun content(scope: RowScope) {
        Button(
            strings[1]!!,
            onClick = onClick,
            enabled = false,
        )
    }

    private fun unmask(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x73).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // Each char is XORed with key xor one of seven mix values, chosen by index % 7. For
            // example, index 3 uses 40, and repeating the same XOR restores the char.
            val mix = when (index % 7) {
                0 -> 12
                1 -> 27
                2 -> 67
                3 -> 40
                4 -> 17
                5 -> 55
                else -> 115
            }
            chars[index] = (chars[index].code xor (key xor mix)).toChar()
        }
        return String(chars).intern()
    }
}
