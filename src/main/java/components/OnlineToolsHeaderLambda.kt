/*
 * Draws the online-tools column header from a translated label, the number of online entries in
 * the model and a flag that is the inverse of the effective visibility; labels come from a
 * companion table built once at class load.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ModelJson
import org.xnap.commons.i18n.I18n

internal class OnlineToolsHeaderLambda(
    private val i18n: I18n,
    private val model: ModelJson,
    private val enforcedOnlineToolsVisibilityDelegate: MutableState<Boolean?>,
    private val onlineToolsVisibleDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // An enforced value wins over the user preference: enforced true passes false, while
        // enforced null with preference false passes true.
        ColumnHeader(
            i18n.tr(labels[1]),
            model.online.size,
            enforcedOnlineToolsVisibilityValue(
                enforcedOnlineToolsVisibilityDelegate,
            )
                ?.not()
                ?: !onlineToolsVisibleValue(onlineToolsVisibleDelegate),
        )
    }

    companion object {
        // Encrypted string table; each entry after the first is preceded by its length.
        private val labels: Array<String?> = run {
            val decoded = arrayOfNulls<String>(2)
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = 17
            var offset = -1
            if (length == 0) return@run Array<String?>(2) { "" }
            // The first chunk has 17 chars; after each chunk, the char at the next offset gives
            // the following chunk's length, and offset++ skips that char before slicing.
            while (true) {
                offset++
                decoded[index++] = xorDecode(117, toMaskedChars(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = encoded[offset].code
            }
            decoded
        }

        private fun toMaskedChars(text: String): CharArray {
            val chars = text.toCharArray()
            // A one-char chunk gets an extra XOR with 0x41 before the positional masking.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x41).toChar()
            }
            return chars
        }

        private fun xorDecode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 106
                    1 -> 118
                    2 -> 70
                    3 -> 86
                    4 -> 19
                    5 -> 67
                    else -> 65
                }
                // Each char is XORed with the key combined with a mask picked by index modulo 7,
                // so the pattern repeats every seven chars.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
