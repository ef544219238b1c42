/*
 * Renders a button that copies the tool's full path to the clipboard, labelled with a translated
 * entry from a private string table. The companion object builds that table once by cutting chunks
 * from a packed string. Each chunk goes through unmask and then decode, and the result is stored
 * by index.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.CopyToClipboardButton
import org.xnap.commons.i18n.I18n

class CopyPathButtonContent(private val tool: ApplicationManagerModelLocalEntryModel,
                            private val i18n: I18n) {

	@Composable
	operator fun invoke() {
		CopyToClipboardButton(
			tool.fullPath,
			i18n.tr(strings[1])
		)
	}

	private companion object {
		// Encoded string table, split into length-prefixed chunks
		private val strings: Array<String?> = run {
			val decoded = arrayOfNulls<String>(2)
			val data = ""
			val length = data.length
			var index = 0
			var chunkLength = '!'.code
			var position = -1
			// The first chunk's length comes from the initial value. After each chunk, position
			// points at a character whose code gives the next chunk's length. The loop ends once
			// position reaches the string's end.
			while (true) {
				if (data.isEmpty()) { decoded.fill(""); break }
				position++
				decoded[index++] = decode(16, unmask(data.substring(position, position + chunkLength)))
				position += chunkLength
				if (position >= length) {
					break
				}
				chunkLength = data[position].code
			}
			decoded
		}

		private fun unmask(text: String): CharArray {
			val chars = text.toCharArray()
			if (chars.size < 2) {
				// Only a single-character chunk gets this extra XOR; longer chunks pass through
				// unchanged.
				chars[0] = (chars[0].code xor 0x5d).toChar()
			}
			return chars
		}

		private fun decode(key: Int, chars: CharArray): String {
			for (i in chars.indices) {
				// The mask cycles with the index mod 7, so the pattern repeats every seven
				// characters and is combined with the key before each XOR.
				val mask = when (i % 7) {
					0 -> 74
					1 -> 89
					2 -> 88
					3 -> 87
					4 -> 25
					5 -> 27
					else -> 93
				}
				chars[i] = (chars[i].code xor (key xor mask)).toChar()
			}
			return String(chars).intern()
		}
	}
}
