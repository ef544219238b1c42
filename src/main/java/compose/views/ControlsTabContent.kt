/*
 * Renders a two-position tab switch whose selected side is kept in remembered Compose state, with
 * both titles taken from a string table built once when the object initializes. Both tabs are
 * passed enabled = false and empty content. The table is built from length-prefixed pieces that
 * are each XOR-transformed.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import jewel.getUnit

internal object ControlsTabContent {

  @Composable
  fun RowScope.invoke() {
    // Starts on the left tab; each change reported by the switch is written back here, which
    // triggers recomposition.
    var selected by remember { mutableStateOf(POSITIONS.LEFT) }

    TabSwitch(
      left = TabSwitchItem(
        title = strings[4],
        enabled = false,
        content = {}
      ),
      right = TabSwitchItem(
        title = strings[2],
        subtitle = "",
        enabled = false,
        content = {}
      ),
      edgePadding = getUnit(0),
      selected = selected,
      onSelectChange = { newPosition, _ ->
        selected = newPosition
      }
    )
  }

  private val KEYS = intArrayOf(36, 19, 81, 48, 15, 50, 86)

  // Strings are kept XOR-encoded and decoded when the object is initialized.
  private val strings: Array<String> = ArrayList<String>(5).also {
    // Titles read indices 2 and 4, so at least five entries are needed after both calls.
    decodeSegment("", 33, 92, it)
    decodeSegment("", 37, 95, it)
  }.toTypedArray()

  // Each piece is preceded by a char holding its length; the first piece's length is given.
  private fun decodeSegment(blob: String, firstLength: Int, key: Int, out: MutableList<String>) {
    var start = 0
    var length = firstLength
    // An empty blob only pads the list to five entries, so strings[4] stays in bounds.
    if (blob.isEmpty()) { while (out.size < 5) out.add(""); return }
    while (true) {
      out.add(decode(key, blob.substring(start, start + length)))
      start += length
      if (start >= blob.length) return
      // The length prefix is consumed by the increment below, so it never becomes part of a
      // decoded piece.
      length = blob[start].code
      start++
    }
  }

  private fun decode(key: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
      // Single-char pieces get an extra xor with 0x56 before the per-position mask is applied.
      chars[0] = (chars[0].code xor 0x56).toChar()
    }
    for (index in chars.indices) {
      chars[index] = (chars[index].code xor (key xor KEYS[index % 7])).toChar()
    }
    // intern() returns the JVM's canonical instance for equal strings.
    return String(chars).intern()
  }
}
