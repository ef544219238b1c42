/*
 * Builds the composable that draws the external-link icon and the label table it uses as the
 * icon's content description. The table is built once, on first access. A length-prefixed pool is
 * split into chunks, and each chunk is unmasked through unmaskChars and then unmask.
 * externalLinkIcon reads only the first entry.
 */
package compose.jewel

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jewel.icons.Icon
import jewel.icons.icon.ExternalLink

/**
 * The string argument is ignored, so the lambda fits the shape that inline text content expects.
 * Start padding separates the icon from the link text before it.
 */
internal val externalLinkIcon = @Composable { _: String ->
    Icon(Icon.ExternalLink, lambdaLabels[0], Modifier.padding(start = 2.dp), MaterialTheme.colors.secondary)
}

// Label strings are stored masked and unmasked on first use.
private val lambdaLabels: Array<String?> = run {
    val labels = arrayOfNulls<String>(2)
    var count = 0
    val pool = ""
    val length = pool.length
    var chunkLength = 16
    var index = -1
    if (length == 0) return@run Array<String?>(2) { "" }
    while (true) {
        index++
        labels[count++] = unmask(29, unmaskChars(pool.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= length) break
        // After the first chunk, index points at one char whose code is the next chunk's length.
        // The increment at the top of the loop then skips that char.
        chunkLength = pool[index].code
    }
    labels
}

private fun unmaskChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // Only one-char chunks get this extra XOR, and it is applied before the per-position mask
        // in unmask.
        chars[0] = (chars[0].code xor 0x56).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 100
            1 -> 44
            2 -> 85
            3 -> 70
            4 -> 76
            5 -> 54
            else -> 86
        }
        // Each char is XORed with the key combined with a mask that repeats every seven positions.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
