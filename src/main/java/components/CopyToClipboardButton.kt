/*
 * Builds an icon button that puts a given text on the system clipboard and then shows a different
 * tooltip for one second. Its labels come from a string table that is decoded once, when the file
 * loads. decodeAll fills eleven slots from two packed segments. decodeSegment cuts each segment
 * into chunks, and decodeChars turns each chunk into text using that segment's key. The composable
 * reads the translator and the OS integration from composition locals. A remembered flag, flipped
 * by a coroutine, chooses which table entry the tooltip translates.
 */
package components

import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import compose.jewel.Cursor
import compose.jewel.cursor
import compose.jewel.tooltip
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Copy
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val strings: Array<String> = decodeAll()

// Unpacks the encoded string table: two segments of length-prefixed entries, each with its own key
private fun decodeAll(): Array<String> {
    // The two segments share these eleven slots, and the second segment starts at the index
    // returned by the first.
    val result = arrayOfNulls<String>(11)
    val next = decodeSegment("", 0x1c, 99, result, 0)
    decodeSegment("", '8'.code, 127, result, next)
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun decodeSegment(data: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
    // An empty segment fills every slot from start onward with an empty string and returns the
    // array size instead of a next index.
    if (data.isEmpty()) return out.size.also { out.fill("", start) }
    var index = start
    var length = firstLength
    var pos = 0
    while (true) {
        // After the first chunk, one char whose code is the next chunk's length comes before each
        // chunk. For example, with firstLength 3 the first chunk is chars 0 to 2, char 3 gives the
        // next length, and that chunk's text starts at char 4.
        out[index++] = decodeChars(key, prepareChars(data.substring(pos, pos + length)))
        pos += length
        if (pos >= data.length) return index
        length = data[pos].code
        pos++
    }
}

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xd).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every 7 positions, so index 8 uses the same mask as index 1. Each char
        // is XORed with key XOR mask.
        val mask = when (index % 7) {
            0 -> 100
            1 -> 5
            2 -> 1
            3 -> 28
            4 -> 59
            5 -> 71
            else -> 13
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun CopyToClipboardButton(
    textToCopy: String,
    contentDescription: String,
    imageSize: Dp = 2.unit,
    tint: Color = LocalContentColor.current.copy(LocalContentAlpha.current)
) {
    val i18n = LocalI18n.current
    val scope = rememberCoroutineScope()
    val manager = LocalOsIntegration.current
    var showCopiedTooltip by remember { mutableStateOf(false) }

    // Each click copies the text again and starts a new coroutine that shows the copied tooltip
    // for 1000 ms. With overlapping clicks, each coroutine clears the flag when its own delay
    // ends.
    IconButton(
        Icon.Copy,
        imageSize,
        contentDescription = contentDescription,
        modifier = Modifier.cursor(Cursor.Hand).tooltip(if (showCopiedTooltip) i18n.tr(strings[6]) else i18n.tr(strings[8])),
        onClick = {
            manager.setToClipboard(textToCopy)
            scope.launch { showCopiedTooltip = true; delay(1000); showCopiedTooltip = false }
        },
        tint = tint
    )
}
