/*
 * Every invocation sends one statistics event for the given counter, with a link added to the
 * caller's event data; nothing is opened by this code. The companion derives the link once,
 * preparing a character array in stringToChars and rewriting it in decodeString.
 */
package compose.views.settings

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenWebsiteAction5(
    private val statisticsManager: StatisticsManager,
    private val openWebsiteEvent: Counters.UI,
    private val openWebsiteData: EventData,
) : () -> Unit {

    override fun invoke() {
        statisticsManager.event(
            openWebsiteEvent,
            openWebsiteData + EventData.Link(link)
        )
    }

    companion object {
        /**
         * Computed once at class initialization and shared by all instances of the action.
         */
        private val link = decodeString(
            key = 106, dataToDecode = stringToChars(
                string = ""
            )
        )

        private fun stringToChars(string: String): CharArray {
            val chars = string.toCharArray()
            // A one-character input alone is changed, XORed with the pattern's last entry; longer
            // or empty input passes through.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x24).toChar()
            }
            return chars
        }

        // Decodes an XOR-obfuscated string using the key and a fixed seven-value pattern.
        private fun decodeString(
            key: Int,
            dataToDecode: CharArray
        ): String {
            var index = 0
            val data = dataToDecode
            while (index < data.size) {
                // Seven entries cycle with the index, so index 13 uses the entry for 13 % 7 = 6.
                val mask = when (index % 7) {
                    0 -> 0x09
                    1 -> 0x78
                    2 -> 0x63
                    3 -> 0x59
                    4 -> 0x6B
                    5 -> 0x7D
                    else -> 0x24
                }

                data[index] = (data[index].code xor (key xor mask)).toChar()
                index++
            }
            return data.concatToString().intern()
        }
    }
}
