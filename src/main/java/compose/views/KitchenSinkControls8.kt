/*
 * Shows a row with a four-item select whose selection lives in remembered state, and a three-item
 * dropdown drawn with the settings icon. Every label is looked up by index in a sixteen-slot
 * string table that init fills once. Init cuts each text block into length-prefixed chunks and
 * runs each chunk through transform.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Select
import jewel.getUnit

object KitchenSinkControls8 {
    @Composable
    operator fun invoke(scope: RowScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.getUnit()),
            verticalAlignment = Alignment.Top
        ) {

            // Each item's data is its position 0 to 3, so the selection state holds that Int and
            // not the label.
            val selectDropdown = listOf(
                DropdownItem(0) { Text(strings[9]) },
                DropdownItem(1) { Text(strings[6]) },
                DropdownItem(2) { Text(strings[15]) },
                DropdownItem(3) { Text(strings[8]) },
            )
            // remember keeps the chosen value across recompositions, and it starts at the first
            // item's data, 0.
            val selectItem = remember {
                mutableStateOf(selectDropdown[0].data)
            }
            // Select only shows the value it is given, and the callback writes to state, which
            // triggers a redraw with the new choice.
            Select(selectDropdown, selectItem.value, { selectItem.value = it })


            val dbDropdown = listOf(
                DropdownItem(0) { Text(strings[14]) },
                DropdownItem(1) { Text(strings[0]) },
                DropdownItem(2) { Text(strings[12]) },
            )

            Dropdown(
                dbDropdown,
                { },
            ) { KitchenSinkSettingsIcon() }
        }
    }

    private val strings: Array<String>

    init {
        val strings = Array(16) { "" }
        var index = 0
        // Two encoded blocks of length-prefixed chunks; the first chunk of each block is 11 chars long
        for ((text, tag) in listOf("" to 108, "" to 14)) {
            // After the first 11-char chunk, each chunk is preceded by one char whose code is its
            // length; a prefix char with code 5 means the next 5 chars form the next string.
            var length = 11
            var position = 0
            while (true) {
                if (text.isEmpty()) break
                // index keeps counting across both blocks, so more than 16 chunks in total would
                // overflow the array.
                strings[index++] = transform(text.substring(position, position + length), tag)
                position += length
                if (position >= text.length) {
                    break
                }
                length = text[position].code
                position++
            }
        }

        this.strings = strings
    }

    private fun transform(text: String, tag: Int): String {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 101).toChar()
        }
        val size = chars.size
        var i = 0
        while (size > i) {
            // The key repeats every 7 chars; for tag 108 at i = 0, 108 xor 83 gives 63.
            val offset = when (i % 7) {
                0 -> 83
                1 -> 75
                2 -> 13
                3 -> 63
                4 -> 77
                5 -> 82
                else -> 101
            }
            chars[i] = (chars[i].code xor (tag xor offset)).toChar()
            i++
        }
        val finalText = String(chars)
        // intern returns the pooled instance for equal content.
        return finalText.intern()
    }
}
