/*
 * Shows a text input whose typed value is echoed in a caption below it, with the placeholder,
 * tooltip and caption prefix read from a string table that the init block fills once. The init
 * block walks two encoded blobs chunk by chunk, passes each chunk through toXorChars and then
 * decodeString, and stores the results in order. content indexes the table up to entry 11, so it
 * needs all twelve slots filled.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.jewel.tooltip
import jewel.Input
import jewel.unit

object KitchenSinkControls5 {

    val content: @Composable RowScope.() -> Unit = {
        val textState = remember { mutableStateOf("") }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            Input(
                value = textState.value,
                onInput = remember(textState) { { newText: String -> textState.value = newText } },
                placeholder = decodedStrings[9],
                modifier = Modifier.tooltip(decodedStrings[11])
            )
            Spacer(modifier = Modifier.height(0.75.unit))
            // Shows table entry 2 after the prefix while the input is empty.
            SecondaryText(decodedStrings[8] + textState.value.ifEmpty { decodedStrings[2] })
        }
    }

    private var decodedStrings: Array<String> = emptyArray()
    init {
        var count = 0
        val result = arrayOfNulls<String>(12)
        var encoded = ""
        var length = encoded.length
        // Sets the first chunk's length; each later length is read from the character just after
        // the previous chunk.
        var chunkLength = 11
        var index = -1
        var key = 22
        var secondPass = false
        // The table is stored as two encoded blobs, each split into length-prefixed chunks
        while (true) {
            // An empty blob sets every slot to an empty string and stops decoding.
            if (encoded.isEmpty()) { result.fill(""); break }
            index++
            val chunk = encoded.substring(index, index + chunkLength)
            result[count++] = decodeString(key, toXorChars(chunk))
            index += chunkLength
            // For example, index goes from -1 to 0, an 11-character chunk is read, and index
            // becomes 11; if that is below length, encoded[11] gives the next chunk length, and
            // the next pass steps past it.
            if (index < length) {
                chunkLength = encoded[index].code
                continue
            }
            // The second blob has its own first-chunk length and key, and decoding ends once that
            // blob is used up.
            if (secondPass) {
                break
            }
            secondPass = true
            encoded = ""
            length = encoded.length
            chunkLength = 28
            index = -1
            key = 8
        }
        @Suppress("UNCHECKED_CAST")
        decodedStrings = result as Array<String>
    }

    private fun decodeString(key: Int, chars: CharArray): String {
        val size = chars.size
        var index = 0
        while (index < size) {
            val current = chars[index]
            // The mask repeats every 7 positions and is XORed with the key, so applying the
            // transform twice gives back the input.
            val mask = when (index % 7) {
                0 -> 99
                1 -> 80
                2 -> 53
                3 -> 13
                4 -> 50
                5 -> 74
                else -> 71
            }
            val combined = key xor mask
            val decoded = current.code xor combined
            val decodedChar = decoded.toChar()
            chars[index] = decodedChar
            index++
        }
        val text = String(chars)
        // Interned so equal decoded strings share one instance.
        return text.intern()
    }

    private fun toXorChars(text: String): CharArray {
        val chars = text.toCharArray()
        val size = chars.size
        // Only one-character chunks get an extra XOR with 0x47; longer chunks pass through
        // unchanged.
        if (size < 2) {
            val first = 0
            val code = chars[first].code
            val mask = 0x47
            val flipped = code xor mask
            val flippedChar = flipped.toChar()
            chars[first] = flippedChar
        }
        return chars
    }
}
