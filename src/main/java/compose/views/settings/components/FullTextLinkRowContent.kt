/*
 * Renders a link button in a settings row whose click sets the shared fullTextShown state to true.
 * The button label is a translated entry from a lookup table that the companion object builds once
 * by XOR-decoding packed segments.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import jewel.LinkButton
import org.xnap.commons.i18n.I18n

class FullTextLinkRowContent(
  private val i18n: I18n,
  private val fullTextShown: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    val s = i18n.tr(lookupStrings[2])
    // Keying remember on the state object keeps the same click lambda across recompositions until
    // a different MutableState is passed in.
    LinkButton(s, remember(fullTextShown) {
      { fullTextShown.value = true }
    })
  }

  companion object {
    private val lookupStrings = buildLookupStrings()

    // Reads two packed literals of length-prefixed segments, each part XOR-keyed with its own base key.
    private fun buildLookupStrings(): Array<String?> {
      val ss = arrayOfNulls<String>(4)
      var i = 0
      var s: String = ""
      var length = s.length
      var c = 37
      var j = -1
      var key = 104
      var secondPart = false
      while (true) {
        // With no packed data, every slot gets the same fill value and the loop exits before any
        // decoding.
        if (s.isEmpty()) { ss.fill(""); break }
        j++
        ss[i++] = decodeString(key, toXorChars(s.substring(j, j + c)))
        j += c
        if (j < length) {
          // The character after a segment holds the next segment's length; the j++ at the top of
          // the loop steps past it.
          c = s[j].code
          continue
        }
        if (secondPart) {
          break
        }
        s = ""
        length = s.length
        c = 12
        j = -1
        key = 25
        secondPart = true
      }
      return ss
    }

    private fun toXorChars(s: String): CharArray {
      val cs = s.toCharArray()
      if (cs.size < 2) {
        cs[0] = (cs[0].code xor 0x67).toChar()
      }
      return cs
    }

    private fun decodeString(key: Int, cs: CharArray): String {
      for (index in cs.indices) {
        val mask = when (index % 7) {
          0 -> 72
          1 -> 60
          2 -> 51
          3 -> 69
          4 -> 85
          5 -> 60
          else -> 103
        }
        // Each char is XORed with the base key combined with a seven-step cycling mask, so the
        // result depends on the position.
        cs[index] = (cs[index].code xor (key xor mask)).toChar()
      }
      return String(cs).intern()
    }
  }
}
