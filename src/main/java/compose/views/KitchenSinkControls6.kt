/*
 * Shows a multi-line text input with its current text echoed underneath in secondary styling,
 * using a pooled fallback string when the input is empty. The text lives in remembered Compose
 * state, so each edit recomposes both the field and the echo line. All labels and placeholders
 * come from a string pool that the companion object builds once, on first use, by XOR-decoding
 * length-prefixed chunks.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import jewel.Input
import jewel.getUnit

internal class KitchenSinkControls6 {

    @Composable
    operator fun invoke(contentScope: RowScope) {
        // remember keeps the text across recompositions, and the onInput assignment below is what
        // triggers recomposition of the echo line.
        var inputState by remember { mutableStateOf("") }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Input(
                value = inputState,
                onInput = { inputState = it },
                label = STRINGS[1],
                placeholder = STRINGS[7],
                singleLine = false,
            )
            Spacer(Modifier.height(getUnit(0.75)))
            // The echo line is a fixed prefix plus the live text, or STRINGS[5] when the text is
            // empty.
            SecondaryText(
                text = STRINGS[11] + inputState.ifEmpty { STRINGS[5] },
            )
        }
    }

    private companion object {
        private val STRINGS = decodeStrings()

        // Decodes the string pool from two encoded segments; each chunk is followed by the length of the next one.
        private fun decodeStrings(): Array<String> {
            // Holds twelve entries, filled in decode order through count.
            val result = Array(12) { "" }
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 11
            var position = -1
            var key = 47
            var secondSegment = false
            while (true) {
                if (data.isEmpty()) break
                position++
                result[count++] = decodeString(key, toChars(data.substring(position, position + chunkLength)))
                position += chunkLength
                // While characters remain, the one at position gives the next chunk's length;
                // otherwise the first segment hands over to the second with a new key and chunk
                // size, and the second ends the loop.
                if (position < length) {
                    chunkLength = data[position].code
                    continue
                }
                if (secondSegment) {
                    break
                }
                secondSegment = true
                data = ""
                length = data.length
                chunkLength = 64
                position = -1
                key = 20
            }
            return result
        }

        private fun toChars(value: String): CharArray {
            val chars = value.toCharArray()
            // Only single-character chunks get this extra XOR before the shared decoding.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x34).toChar()
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 12
                    1 -> 32
                    2 -> 47
                    3 -> 56
                    4 -> 107
                    5 -> 87
                    else -> 52
                }
                // The mask cycles every seven positions, so at index 8 the mask is 32, and with
                // key 47 the character is XORed with 15.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern returns the canonical pooled instance of the decoded text.
            return String(chars).intern()
        }
    }
}
