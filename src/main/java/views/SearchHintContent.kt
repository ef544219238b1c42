package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey

import jewel.unit

import org.xnap.commons.i18n.I18n
import java.awt.event.KeyEvent

/**
 * Composable used to show the tooltips.
 * @param i18n The i18n
 * */
class SearchHintContent(private val i18n: I18n) {
  /**
   * The composable content
   * @param tooltipScope The scope in which the tooltip is composed
   * */
  @Composable
  operator fun invoke(tooltipScope: BoxScope) {
    Row(
      verticalAlignment = Alignment.Top,
      horizontalArrangement = Arrangement.Start) {
      Text(i18n.tr(strings[5]),
        modifier = Modifier
          .alignByBaseline()
          .padding(end = 1.unit)
      )
      SecondaryText(
        text = Hotkey.stringify(key = KeyEvent.VK_ESCAPE),
        modifier = Modifier.alignByBaseline()
      )
    }
  }

  private companion object {
    /** Strings of this class, decoded once when the class is loaded. */
    private val strings: Array<String?> = decodeAll()

    private fun decodeAll(): Array<String?> {
      val result = arrayOfNulls<String>(8)
      var count = 0
      count = decodeInto(result, count, "", 13, '2'.code)
      decodeInto(result, count, "", 55, 24)
      return result
    }

    /**
     * Splits [data] into parts, each after the first prefixed by its length,
     * and decodes them into [result] starting at [start].
     * @return the next free index in [result]
     * */
    private fun decodeInto(result: Array<String?>, start: Int, data: String, key: Int, firstLength: Int): Int {
      if (data.isEmpty()) return result.size.also { result.fill("", start) }
      var count = start
      var length = firstLength
      var index = 0
      while (true) {
        result[count++] = decode(key, toChars(data.substring(index, index + length)))
        index += length
        if (index >= data.length) return count
        length = data[index].code
        index++
      }
    }

    private fun toChars(part: String): CharArray {
      val chars = part.toCharArray()
      if (chars.size < 2) chars[0] = (chars[0].code xor 0x67).toChar()
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 57
          1 -> 117
          2 -> 11
          3 -> 92
          4 -> 78
          5 -> 46
          else -> 103
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
