/*
 * Shows a jewel Button that is both disabled and danger-styled, labelled with entry 0 of a
 * two-slot table. init decodes the table once: it splits a packed source into chunks whose lengths
 * are read from the source, then unmasks each chunk and decodes it with key 19.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object KitchenSinkDisabledDangerButton {

    private val strings: Array<String?>

    // Builds the string table from its masked, length-prefixed form
    init {
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val encoded = ""
        val length = encoded.length
        // The first chunk here is 23 chars. After it, pos sits on the next length char, which the
        // following pos++ skips.
        var chunk = '\u0017'.code
        var pos = -1
        while (true) {
            if (encoded.isEmpty()) { decoded.fill(""); break }
            pos++
            decoded[count++] = decode(19, unmask(encoded.substring(pos, pos + chunk)))
            pos += chunk
            if (pos >= length) {
                break
            }
            chunk = encoded[pos].code
        }
        strings = decoded
    }

    val onClick: () -> Unit = {}

    @Composable
    fun content(scope: RowScope) {
        Button(
            strings[0]!!,
            onClick = onClick,
            enabled = false,
            danger = true,
        )
    }

    private fun unmask(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            // Runs only for one-char chunks, XORing that char with 0xf before decode applies its
            // own XOR.
            chars[0] = (chars[0].code xor 0xf).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mix = when (index % 7) {
                0 -> 70
                1 -> 46
                2 -> 30
                3 -> 28
                4 -> 61
                5 -> 110
                else -> 15
            }
            chars[index] = (chars[index].code xor (key xor mix)).toChar()
        }
        return String(chars).intern()
    }
}
