/*
 * Invoking this function object logs one statistics event, merging a link into the event data
 * given by the caller; it does not navigate or open anything. The link is built once in the
 * companion by running a character array through stringToChars and then through decodeString.
 */
package compose.views.settings

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenWebsiteAction3(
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
         * Built once during class initialization and shared across every instance.
         */
        private val link = decodeString(
            key = 78, dataToDecode = stringToChars(
                string = ""
            )
        )

        private fun stringToChars(string: String): CharArray {
            val chars = string.toCharArray()
            // Alters only a one-character input, XORed with the pattern's final value; inputs of
            // any other length are untouched.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x4E).toChar()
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
                // Entries repeat every seven characters, so index 11 uses the entry for 11 % 7 =
                // 4.
                val mask = when (index % 7) {
                    0 -> 0x3E
                    1 -> 0x57
                    2 -> 0x61
                    3 -> 0x1C
                    4 -> 0x0B
                    5 -> 0x37
                    else -> 0x4E
                }

                data[index] = (data[index].code xor (key xor mask)).toChar()
                index++
            }
            return data.concatToString().intern()
        }
    }
}
