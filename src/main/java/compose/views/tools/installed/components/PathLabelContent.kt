/*
 * Shows a translated label for the path field, taking its text from a table the companion decodes
 * once at class load.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

class PathLabelContent(
    private val i18n: I18n
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Label(
            i18n.tr(
                labels[1],
            ),
        )
    }

    companion object {
        private val labels: Array<String>

        // Splits the packed text into length-prefixed chunks and decodes each one.
        init {
            val packed = ""
            val result = arrayOfNulls<String>(3)
            var index = 0
            // The first chunk length is this char's code, and each later length is the code of the
            // char just before its chunk.
            var chunkLength = '\''.code
            // Starting at -1 makes the first chunk begin at 0 and each later one begin just past
            // its length char.
            var offset = -1
            while (true) {
                if (packed.isEmpty()) { result.fill(""); break }
                offset++
                result[index++] = decode(74, unpack(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            @Suppress("UNCHECKED_CAST")
            labels = result as Array<String>
        }

        /**
         * Only single-character chunks get this extra xor before decode.
         */
        private fun unpack(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 8).toChar()
            }
            return chars
        }

        /**
         * Each char is xored with the seed combined with a mask picked by its position modulo 7;
         * results are interned.
         */
        private fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 127
                    1 -> 127
                    2 -> 81
                    3 -> 117
                    4 -> 41
                    5 -> 11
                    else -> 8
                }
                chars[i] = (chars[i].code xor (seed xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
