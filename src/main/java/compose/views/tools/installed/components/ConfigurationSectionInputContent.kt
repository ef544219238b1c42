/*
 * Shows a text input bound to a tool's custom name and saves every edit as that tool's channel
 * settings. The composable reads the current name from the tool's settings. Its change handler
 * launches a coroutine that asks the application manager to save either a copy of the existing
 * settings with the new name, or new settings holding only that name. The placeholder comes from a
 * companion string table built on first use, by splitting a packed string into length-prefixed
 * entries and passing each through mask and then decode.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import jewel.Input
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class ConfigurationSectionInputContent(
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val i18n: I18n,
    private val applicationManager: ApplicationManager
) {

    @Composable
    fun RowScope.invoke() {
        // With null settings the field shows an empty value, and the first edit builds a fresh
        // ChannelSettings instead of copying.
        Input(
            value = tool.settings?.customName ?: "",
            onChange = {
                GlobalScope.launch {
                    applicationManager.saveChannelSettings(
                        tool.feedItem.applicationType, tool.channelId, tool.settings?.copy(
                            customName = it
                        ) ?: ChannelSettings(customName = it)
                    )
                }
            },
            placeholder = i18n.tr(strings[0]),
        )
    }

    companion object {
        // Encoded string table; entries are packed back to back, each prefixed by its length
        private val strings: Array<String?> = run {
            val table = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            // The first entry's length is stored as this char code; each later length is the
            // character right after the previous entry.
            var length = '\u000c'.code
            var index = 0
            while (true) {
                if (packed.isEmpty()) { table.fill(""); break }
                // Each entry takes length characters from index; index then moves past the entry
                // and, below, past the next length character.
                table[count++] = decode(62, mask(packed.substring(index, index + length)))
                index += length
                if (index >= packed.length) break
                length = packed[index].code
                index++
            }
            table
        }

        /**
         * Only a one-character entry is changed, by XOR on its single character; longer entries
         * pass through as they are.
         */
        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x46).toChar()
            }
            return chars
        }

        /**
         * Position i uses salt (i % 7), so position 8 uses salt 40 and is XORed with 62 xor 40 =
         * 22; the interned result lets equal strings share one instance.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val salt = when (i % 7) {
                    0 -> 4
                    1 -> 40
                    2 -> 106
                    3 -> 24
                    4 -> 13
                    5 -> 115
                    else -> 70
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
