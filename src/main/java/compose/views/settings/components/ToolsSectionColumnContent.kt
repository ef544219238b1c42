/*
 * Renders the tools part of the settings column. It shows a history line whose strings depend on
 * channelHistory. Then, for each of old builds and the download cache whose byte count in the disk
 * usage state is above zero, it shows a size line and a control. The cache control keeps a
 * remembered isClearing flag, shared with ToolsSectionCacheClearAction, that swaps the link for a
 * loader. Display strings come from two companion tables, filled when the class initializes by
 * XOR-decoding length-prefixed chunks.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.i18n.tra

import jewel.LinkButton
import compose.components.decorations.SecondaryText
import compose.components.form.DescriptionEntry

import jewel.LoaderInline
import jewel.getUnit

import org.xnap.commons.i18n.I18n

class ToolsSectionColumnContent(private val settings: SelfSettings, private val i18n: I18n, private val applicationManager: ApplicationManager) {

    /**
     * Declared as a ColumnScope extension, so the entries are laid out in the caller's column.
     */
    @Composable
    fun ColumnScope.invoke() {
        // A value of 2 or more picks table entries 6, 7 and 11; 1 or less picks entries 4, 3 and
        // 5.
        val history = if (settings.channelHistory > 1) {
            i18n.tra(
                stringTable[6],
                stringTable[7] to stringTable[11]
            )
        } else {
            i18n.tra(
                stringTable[4],
                stringTable[3] to stringTable[5]
            )
        }
        DescriptionEntry(history)

        val diskUsageState = LocalDiskUsage.current
        // The no-argument collectAsState reads a StateFlow, so this section recomposes whenever
        // the reported usage changes.
        val applicationDiskUsage = diskUsageState.diskUsage.collectAsState()

        // At zero bytes, both the size line and the old builds controls are left out.
        if (applicationDiskUsage.value.oldBuildsBytes > 0) {
            DescriptionEntry(i18n.tr(stringTable[1], humanFileSize(applicationDiskUsage.value.oldBuildsBytes, 1)))
            DescriptionEntry {
                ToolsSectionOldBuildsContent(i18n, applicationManager)
            }
        }

        if (applicationDiskUsage.value.downloadCacheBytes > 0) {
            DescriptionEntry(i18n.tr(stringTable[9], humanFileSize(applicationDiskUsage.value.downloadCacheBytes, 1)))
            DescriptionEntry {
                // Remember keeps the flag across recompositions only while this entry stays
                // composed, so it resets after the cache size reaches zero and the entry leaves.
                val isClearing = remember { mutableStateOf(false) }

                // The clear action is given this same state object, so any write to it switches
                // between the loader and the link.
                if (isClearing.value) {
                    LoaderInline(getUnit(2), modifier = Modifier.padding(end = getUnit(1)))
                    SecondaryText(i18n.tr(cacheStringTable[3]))
                } else {
                    LinkButton(i18n.tr(cacheStringTable[5]), ToolsSectionCacheClearAction(diskUsageState, isClearing))
                }
            }
        }
    }

    private companion object {
        /**
         * Holds twelve entries, read by index in invoke.
         */
        private val stringTable: Array<String> = Array(12) { "" }

        // Each source holds length-prefixed chunks; the first source is decoded with one key, the second with another
        init {
            // Advances once per decoded chunk, giving each chunk the next slot in the table.
            var idx = 0
            var source = ""
            // Only the first chunk's length is given here; each later length is the character just
            // before its chunk.
            var chunkLength = 'S'.code
            var key = 25
            var secondSource = false
            // Starts at -1 so the increment below points at the first character. After each chunk
            // it steps past the length character. Example: a length of 3 reads indices 0 to 2,
            // takes the next length from index 3, and starts the next chunk at 4.
            var offset = -1
            while (true) {
                if (source.isEmpty()) break
                offset++
                stringTable[idx++] = decryptString(key, unmaskChunk(source.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset < source.length) {
                    chunkLength = source[offset].code
                } else if (!secondSource) {
                    secondSource = true
                    source = ""
                    chunkLength = '\u001c'.code
                    offset = -1
                    key = 46
                } else {
                    break
                }
            }
        }

        private val cacheStringTable: Array<String> = Array(6) { "" }

        /**
         * Walks the same way as the first table, with length 19 and key 88, then length 31 and key
         * 54.
         */
        init {
            var idx = 0
            var source = ""
            var chunkLength = '\u0013'.code
            var key = 88
            var secondSource = false
            var offset = -1
            while (true) {
                if (source.isEmpty()) break
                offset++
                cacheStringTable[idx++] = cacheDecryptString(key, cacheUnmaskChunk(source.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset < source.length) {
                    chunkLength = source[offset].code
                } else if (!secondSource) {
                    secondSource = true
                    source = ""
                    chunkLength = '\u001f'.code
                    offset = -1
                    key = 54
                } else {
                    break
                }
            }
        }

        /**
         * Only one-character chunks get the extra XOR with 0x37; longer chunks pass through
         * unchanged.
         */
        private fun unmaskChunk(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x37).toChar()
            }
            return chars
        }

        /**
         * Rewrites the given array in place. Each character is XORed with key xor a salt that
         * repeats every 7 positions; for key 25, position 0 uses 25 xor 9 = 16 and position 8 uses
         * 25 xor 33 = 56. Intern returns the pooled String instance.
         */
        private fun decryptString(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val salt = when (i % 7) {
                    0 -> 9
                    1 -> 33
                    2 -> 37
                    3 -> 74
                    4 -> 117
                    5 -> 117
                    else -> 55
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }

        /**
         * As in unmaskChunk, but only one-character chunks are XORed, with 0x79.
         */
        private fun cacheUnmaskChunk(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x79).toChar()
            }
            return chars
        }

        /**
         * Same in-place scheme as decryptString with its own salts; for key 88, position 0 uses 88
         * xor 113 = 41.
         */
        private fun cacheDecryptString(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val salt = when (i % 7) {
                    0 -> 113
                    1 -> 102
                    2 -> 50
                    3 -> 87
                    4 -> 86
                    5 -> 46
                    else -> 121
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
