/*
 * Renders a three-way theme selector whose current choice lives in remembered Compose state, with
 * its labels read from a string table built once when the object initializes. The table is filled
 * by splitting each blob into length-prefixed pieces and XOR-transforming each piece.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.datamodel.Theme
import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem

internal object ControlsRowContent {

  @Composable
  fun RowScope.invoke() {
    // Starts at Theme.Light; the value survives recomposition but resets if this content leaves
    // the composition.
    var selectedItem by remember { mutableStateOf(Theme.Light) }

    ToggleButtonGroup(
      selectedItem = selectedItem,
      items = listOf(
        ToggleButtonItem(
          value = Theme.Light,
          text = strings[3]
        ),
        ToggleButtonItem(
          value = Theme.Auto,
          text = strings[4]
        ),
        ToggleButtonItem(
          value = Theme.Dark,
          text = strings[5]
        ),
      ),
      onClick = { selectedItem = it }
    )
  }

  private val KEYS = intArrayOf(42, 22, 10, 9, 79, 126, 7)

  // Strings are kept XOR-encoded and decoded when the object is initialized.
  private val strings: Array<String> = ArrayList<String>(6).also {
    // Calls append in order, so the first blob's pieces take the lowest indices; the labels read
    // indices 3 to 5, so six entries must exist.
    decodeSegment("", 11, 15, it)
    decodeSegment("", 4, 79, it)
  }.toTypedArray()

  // Each piece is preceded by a char holding its length; the first piece's length is given.
  private fun decodeSegment(blob: String, firstLength: Int, key: Int, out: MutableList<String>) {
    var start = 0
    var length = firstLength
    // An empty blob only pads the list to six entries, which keeps strings[5] in bounds.
    if (blob.isEmpty()) { while (out.size < 6) out.add(""); return }
    while (true) {
      out.add(decode(key, blob.substring(start, start + length)))
      start += length
      if (start >= blob.length) return
      // The next piece's length is read from this char's code; with firstLength 11 the prefix sits
      // at index 11 and the piece starts at 12.
      length = blob[start].code
      start++
    }
  }

  private fun decode(key: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor 7).toChar()
    }
    for (index in chars.indices) {
      // The mask at each position is key xor KEYS[index % 7], so index 8 reuses KEYS[1].
      chars[index] = (chars[index].code xor (key xor KEYS[index % 7])).toChar()
    }
    return String(chars).intern()
  }
}
