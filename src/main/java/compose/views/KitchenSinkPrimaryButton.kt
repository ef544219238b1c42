/*
 * Shows a primary button whose label is slot 0 of a two-slot string table that the init block
 * fills once, when the object is first used. The init block cuts the stored text into chunks.
 * unmask gives a one-character chunk an extra XOR, decode applies a XOR that repeats every seven
 * characters and interns the result, and content only reads the finished table.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object KitchenSinkPrimaryButton {

    private val strings: Array<String?>

    // Builds the string table from its masked, length-prefixed form
    init {
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val encoded = ""
        val length = encoded.length
        var chunk = '\u0015'.code
        // Starts at -1 so the first pos++ lands on 0. Later the same increment steps over each
        // length character: after the first chunk pos is 21, the next length is read there, and
        // the next chunk starts at 22.
        var pos = -1
        while (true) {
            // Empty encoded text fills both slots with "" and stops before any substring is taken.
            if (encoded.isEmpty()) { decoded.fill(""); break }
            pos++
            decoded[count++] = decode(72, unmask(encoded.substring(pos, pos + chunk)))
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
            primary = true,
        )
    }

    private fun unmask(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x47).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The mix value cycles every seven characters, so index 9 uses the entry for 9 % 7 =
            // 2, XORed with key.
            val mix = when (index % 7) {
                0 -> 123
                1 -> 66
                2 -> 22
                3 -> 69
                4 -> 29
                5 -> 118
                else -> 71
            }
            chars[index] = (chars[index].code xor (key xor mix)).toChar()
        }
        return String(chars).intern()
    }
}
