/*
 * Builds a string table at load time and shows a three-item radio group labelled from it. Chunks
 * are split out of packed strings by length prefixes and XOR-decoded per char with a key and a
 * seven-step mask cycle.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import jewel.RadioButtonGroup
import jewel.RadioItem
import unnamed.WARNING_TEXT_COLOR

// String table, unpacked from two length-prefixed chunk strings with different keys
private val labels: List<String> = buildList {
    unpackChunks("", 33, 90, this)
    unpackChunks("", 11, 22, this)
}

// Each chunk after the first is preceded by one char holding its length
private fun unpackChunks(packed: String, firstLength: Int, key: Int, into: MutableList<String>) {
    var length = firstLength
    var start = 0
    // Padding to nine entries keeps the indices up to 8 used below in range.
    if (packed.isEmpty()) { while (into.size < 9) into.add(""); return }
    while (true) {
        into.add(decodeChunk(key, unmask(packed.substring(start, start + length))))
        start += length
        if (start >= packed.length) return
        // The length is read from the char's code value.
        length = packed[start].code
        start++
    }
}

private fun unmask(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x4e).toChar()
    }
    return chars
}

private fun decodeChunk(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 85
            1 -> 1
            2 -> 101
            3 -> 62
            4 -> 65
            5 -> 89
            else -> 78
        }
        // The mask repeats every seven chars, so index 8 uses mask 1, XORed with the key.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun RadioGroupRow(scope: RowScope) {
    val items = listOf(
        RadioItem(labels[3], 0, labels[8]),
        RadioItem(labels[4], 1, labels[1], WARNING_TEXT_COLOR.current()),
        RadioItem(labels[5], 2, labels[2], enabled = false),
    )

    // The selection survives recomposition and starts at the first item's value, 0.
    val radioButtonGroupState = remember { mutableStateOf(items[0].value) }
    RadioButtonGroup(
        items = items,
        selectedValue = radioButtonGroupState.value,
        onSelect = { radioButtonGroupState.value = it },
    )
}
