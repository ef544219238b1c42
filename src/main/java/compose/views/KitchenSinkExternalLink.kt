/*
 * Provides a RowScope composable lambda that shows an external Link whose text is entry 1 and
 * whose URL is entry 0 of a three-slot table. run decodes the table when the object initializes,
 * passing each length-prefixed chunk of a packed source through prepare and then decode with key
 * 24.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link

internal object KitchenSinkExternalLink {
    // Encoded string table, decoded once when the object is first used.
    private val strings: Array<String> = run {
        val result = arrayOfNulls<String>(3)
        var count = 0
        val source = ""
        val length = source.length
        // The first chunk is 22 chars. Later lengths are read from the char that follows each
        // chunk.
        var chunk = 22
        var index = -1
        while (true) {
            if (source.isEmpty()) { result.fill(""); break }
            index++
            result[count++] = decode(24, prepare(source.substring(index, index + chunk)))
            index += chunk
            if (index >= length) break
            chunk = source[index].code
        }
        @Suppress("UNCHECKED_CAST")
        result as Array<String>
    }

    val content: @Composable RowScope.() -> Unit = {
        Link(text = strings[1], url = strings[0], external = true)
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x5d).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (position in chars.indices) {
            // The mask repeats every seven chars; for example, position 4 uses 67.
            val mask = when (position % 7) {
                0 -> 17
                1 -> 31
                2 -> 4
                3 -> 35
                4 -> 67
                5 -> 64
                else -> 93
            }
            chars[position] = (chars[position].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
