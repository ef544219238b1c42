/*
 * Each invocation records one statistics event that combines the caller's event data with a link;
 * nothing is opened here. The link is derived once in the companion by passing a character array
 * through stringToChars and then decodeString, which rewrites it in place.
 */
package compose.views.settings

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenWebsiteAction1(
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
         * Computed once at class initialization and shared by all instances.
         */
        private val link = decodeString(
            key = 8, dataToDecode = stringToChars(
                string = ""
            )
        )

        private fun stringToChars(string: String): CharArray {
            val chars = string.toCharArray()
            // Only a one-character input is changed, XORed with the pattern's position-six value;
            // other lengths pass through unchanged.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x78).toChar()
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
                // The pattern repeats every seven positions, so index 9 uses the entry for 9 % 7 =
                // 2.
                val mask = when (index % 7) {
                    0 -> 0x2B
                    1 -> 0x1B
                    2 -> 0x02
                    3 -> 0x79
                    4 -> 0x16
                    5 -> 0x5A
                    else -> 0x78
                }

                data[index] = (data[index].code xor (key xor mask)).toChar()
                index++
            }
            return data.concatToString().intern()
        }
    }
}
