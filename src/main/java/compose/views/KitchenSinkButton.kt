/*
 * Holds the content of a single button as a row-scoped composable lambda, labeled from a small
 * string table. The object decodes that table on first use, and the button's click handler does
 * nothing.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

/**
 * Being an object, its string table is decoded once, when the object is first accessed.
 */
internal object KitchenSinkButton {
    // Encoded string table, decoded once when the object is first used.
    private val strings: Array<String> = run {
        val result = arrayOfNulls<String>(2)
        var count = 0
        val source = ""
        val length = source.length
        var chunk = 14
        var index = -1
        while (true) {
            if (source.isEmpty()) { result.fill(""); break }
            // The first chunk is 14 chars, decoded with key 63. The increment skips each later
            // chunk's length char.
            index++
            result[count++] = decode(63, prepare(source.substring(index, index + chunk)))
            index += chunk
            if (index >= length) break
            chunk = source[index].code
        }
        @Suppress("UNCHECKED_CAST")
        result as Array<String>
    }

    val content: @Composable RowScope.() -> Unit = {
        Button(text = strings[0], onClick = { })
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            // Only one-char chunks get this extra XOR.
            chars[0] = (chars[0].code xor 0x5e).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (position in chars.indices) {
            val mask = when (position % 7) {
                0 -> 39
                1 -> 94
                2 -> 85
                3 -> 97
                4 -> 56
                5 -> 22
                else -> 94
            }
            // Each char is XORed with the key combined with a mask that repeats every seven
            // positions.
            chars[position] = (chars[position].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
