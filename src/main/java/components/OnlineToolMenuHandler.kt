/*
 * Handles an id picked from the online tools popup, comparing it against a table of decoded ids.
 * Only a match with the first entry does anything: it records two statistics events, then asks for
 * removal in a snackbar on a GlobalScope coroutine. It uninstalls the entry's application only
 * when the user confirms. The companion builds the id table once with the same length-prefixed XOR
 * scheme as the other menu handler, using its own key and masks.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.Counters.UI
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class OnlineToolMenuHandler(
    private val statisticsManager: StatisticsManager,
    private val snackbarManager: SnackbarManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val applicationManager: ApplicationManager,
) : (String) -> Unit {
    override fun invoke(key: String) {
        // Ids are compared by string equality, and any string that does not match the first entry,
        // including the second entry, is ignored.
        when (key) {
            actionKeys[0] -> {
                // Both events are sent before the user answers, so they are recorded even when
                // removal is declined.
                statisticsManager.event(
                    UI.OnlineToolsPopup,
                    EventAction.Action + EventGenerator.Mouse + SelectedItem.Remove
                )
                statisticsManager.event(UI.Tools, EventAction.Uninstall + EventGenerator.Mouse + EventType.Online)
                GlobalScope.launch {
                    // The result is compared with true, so a false or null answer skips the
                    // uninstall.
                    if (snackbarManager.showSnackbar(SnackbarInfo.confirmRemoval(entry.feedItem.name)) == true) {
                        applicationManager.uninstallApplication(entry.feedItem.applicationType, entry.channelId)
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * Only one unpack call fills this table; any slot it does not write stays null.
         */
        val actionKeys: Array<String?> = arrayOfNulls<String>(2).also { keys ->
            unpack("", 9, 27, keys, 0)
        }

        // Splits a packed string into length-prefixed chunks and decodes each into [out] starting at [start].
        private fun unpack(packed: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
            if (packed.isEmpty()) return out.size.also { out.fill("", start) }
            var count = start
            var chunkLength = firstLength
            var index = 0
            while (true) {
                // Each chunk ends where the next length char begins, and the loop stops once the
                // index reaches the end of the packed text.
                out[count++] = decode(key, toChars(packed.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= packed.length) return count
                chunkLength = packed[index].code
                index++
            }
        }

        private fun toChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 1).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 86
                    1 -> 59
                    2 -> 5
                    3 -> 119
                    4 -> 19
                    5 -> 25
                    else -> 1
                }
                // The mask cycles by position mod 7, the same as in the other handler, but with
                // this file's own constants.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
