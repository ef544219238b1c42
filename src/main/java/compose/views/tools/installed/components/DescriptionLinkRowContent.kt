/*
 * Shows a link button with a translated label; clicking it asks the OS integration manager to open
 * the tool's full path. The label comes from a three-slot string table, which the companion object
 * decodes once. It uses the same chunked unmask-then-decode scheme, with its own key and masks.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import jewel.LinkButton
import org.xnap.commons.i18n.I18n

class DescriptionLinkRowContent(private val i18n: I18n,
                                private val osIntegration: OSIntegrationManager,
                                private val tool: ApplicationManagerModelLocalEntryModel) {

	@Composable
	operator fun invoke(scope: RowScope) {
		LinkButton(i18n.tr(strings[1]), {
			// This runs only on click, so tool.fullPath is read at that moment rather than when
			// the button is composed.
			osIntegration.openPath(tool.fullPath)
		})
	}

	private companion object {
		// Encoded string table, split into length-prefixed chunks
		private val strings: Array<String?> = run {
			val decoded = arrayOfNulls<String>(3)
			val data = ""
			val length = data.length
			var index = 0
			var chunkLength = '\u0016'.code
			var position = -1
			// The first chunk length is fixed by the initial value, and each later length is read
			// from the character just after the previous chunk.
			while (true) {
				if (data.isEmpty()) { decoded.fill(""); break }
				position++
				decoded[index++] = decode(79, unmask(data.substring(position, position + chunkLength)))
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
			// Only single-character chunks get this extra XOR before decode.
			if (chars.size < 2) {
				chars[0] = (chars[0].code xor 0x73).toChar()
			}
			return chars
		}

		private fun decode(key: Int, chars: CharArray): String {
			for (i in chars.indices) {
				val mask = when (i % 7) {
					0 -> 11
					1 -> 39
					2 -> 92
					3 -> 58
					4 -> 32
					5 -> 68
					else -> 115
				}
				// XOR with key xor mask undoes itself, so running decode twice on the same
				// characters restores them.
				chars[i] = (chars[i].code xor (key xor mask)).toChar()
			}
			return String(chars).intern()
		}
	}
}
