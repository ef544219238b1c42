/*
 * Runs the action for an item picked from a locally installed tool's menu, chosen by its index:
 * confirm and uninstall, update, or reveal in the file manager. After any branch it looks up that
 * index in a table of action ids and sends a statistics event for it. The update and reveal steps
 * run in GlobalScope coroutines, so invoke returns before they finish. The id table is built once
 * in the companion by unpacking and XOR-decoding strings.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters.UI
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ManuallyInstalledToolMenuHandler(
    private val snackbarManager: SnackbarManager,
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val osIntegration: OSIntegrationManager,
    private val statisticsManager: StatisticsManager,
    private val event: UI,
    private val eventData: EventData,
) : (Int) -> Unit {
    // [key] is the index of the picked item's id in actionKeys
    override fun invoke(key: Int) {
        // Index 1 runs no action here but still reaches the statistics step below.
        when (key) {
            // Called directly on the caller's thread, unlike the two launched branches below.
            0 -> confirmAndUninstall(snackbarManager, applicationManager, entry)

            2 -> GlobalScope.launch {
                applicationManager.updateLocalApplication(entry.feedItem.applicationType, entry.channelId)
            }

            3 -> GlobalScope.launch {
                showInFileManager(osIntegration, entry)
            }

            else -> Unit
        }
        // The key must be within the four-slot table or indexing throws, and the !! throws on a
        // null slot; when mapValueToEventData yields null, no event is sent.
        SelectedItem.mapValueToEventData(actionKeys[key]!!)?.let { item ->
            statisticsManager.event(event, eventData + EventAction.Action + item)
        }
    }

    private companion object {
        /**
         * The first call fills from slot 0 and returns the next free slot; the second call
         * continues from there.
         */
        val actionKeys: Array<String?> = arrayOfNulls<String>(4).also { keys ->
            val count = unpack("", 9, 104, keys, 0)
            unpack("", 6, 101, keys, count)
        }

        // Splits a packed string into length-prefixed chunks and decodes each into [out] starting at [start].
        private fun unpack(packed: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
            // With no packed data, every slot from start onward is filled and the array size is
            // returned, so a later call starting there has nothing left to write.
            if (packed.isEmpty()) return out.size.also { out.fill("", start) }
            var count = start
            var chunkLength = firstLength
            var index = 0
            // The first chunk is firstLength chars long; each later chunk is preceded by one char
            // whose code is its length. For example, firstLength 3 and "abc" + char(2) + "de" give
            // "abc" and "de" and return start + 2.
            while (true) {
                out[count++] = decode(key, toChars(packed.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= packed.length) return count
                chunkLength = packed[index].code
                index++
            }
        }

        /**
         * Only a one-char chunk gets this extra XOR before decoding; longer chunks pass through
         * unchanged.
         */
        private fun toChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x41).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 44
                    1 -> 22
                    2 -> 80
                    3 -> 23
                    4 -> 86
                    5 -> 15
                    else -> 65
                }
                // Each char is XORed with key xor a mask picked by its position mod 7, so the mask
                // pattern repeats every seven chars.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // Interning lets equal decoded ids share one instance.
            return String(chars).intern()
        }
    }
}
