/*
 * Calling this object logs a single statistics event, combining the caller's event data with a
 * link; the code opens nothing itself. The link is produced once in the companion by stringToChars
 * followed by decodeString, which overwrites the array it receives.
 */
package compose.views.settings

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenWebsiteAction4(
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
         * Evaluated once when the class initializes and reused by all instances.
         */
        private val link = decodeString(
            key = 33, dataToDecode = stringToChars(
                string = ""
            )
        )

        private fun stringToChars(string: String): CharArray {
            val chars = string.toCharArray()
            // Only a one-character array is changed, XORed with the pattern's position-six value;
            // other sizes come back unchanged.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x55).toChar()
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
                // The pattern wraps every seven positions, so index 12 uses the entry for 12 % 7 =
                // 5.
                val mask = when (index % 7) {
                    0 -> 0x6C
                    1 -> 0x6D
                    2 -> 0x10
                    3 -> 0x70
                    4 -> 0x0F
                    5 -> 0x72
                    else -> 0x55
                }

                data[index] = (data[index].code xor (key xor mask)).toChar()
                index++
            }
            return data.concatToString().intern()
        }
    }
}
