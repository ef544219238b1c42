/*
 * Fills the VM options field's description: a translated text line, then a line with the link that
 * opens the user VM options file. The text comes from labels, decoded once at class load from
 * length-prefixed chunks in the companion.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

class VmOptionsDescriptionContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val osIntegration: OSIntegrationManager
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        DescriptionEntry(
            i18n.tr(
                labels[0],
            ),
        )
        DescriptionEntry {
            // A new link object is built on each composition and invoked with the entry's row
            // scope, getting every dependency this class holds.
            VmOptionsLinkContent(
                i18n,
                statisticsManager,
                applicationManager,
                tool,
                osIntegration
            ).invoke(this)
        }
    }

    companion object {
        private val labels: Array<String>

        // Splits the packed text into length-prefixed chunks and decodes each one.
        init {
            val packed = ""
            val result = arrayOfNulls<String>(3)
            var index = 0
            // The first chunk length is this char's code, and later lengths are read from the char
            // before each chunk. A chunk of length n starting at s is followed by a length char at
            // s + n, and the next chunk starts at s + n + 1.
            var chunkLength = '3'.code
            var offset = -1
            while (true) {
                if (packed.isEmpty()) { result.fill(""); break }
                offset++
                result[index++] = decode(59, unpack(packed.substring(offset, offset + chunkLength)))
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
                chars[0] = (chars[0].code xor 0x38).toChar()
            }
            return chars
        }

        /**
         * Xors each char with the seed combined with a mask chosen by its position modulo 7, then
         * interns the result.
         */
        private fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 36
                    1 -> 111
                    2 -> 78
                    3 -> 14
                    4 -> 91
                    5 -> 104
                    else -> 56
                }
                chars[i] = (chars[i].code xor (seed xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
