/*
 * Renders a translated link that opens the user VM options file of one installed tool channel. A
 * click logs a VMOptions open event at once. A GlobalScope coroutine then asks the application
 * manager to open the file for the tool's type and channel through the OS integration. The label
 * comes from labels, which the companion decodes once at class load.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.LinkButton
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class VmOptionsLinkContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val osIntegration: OSIntegrationManager
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        LinkButton(
            i18n.tr(
                labels[2],
            ),
            {
                // The event is sent synchronously before the coroutine starts, so it is recorded
                // whatever the open call then does.
                statisticsManager.event(Counters.UI.VMOptions, EventAction.Open + EventGenerator.Mouse)
                GlobalScope.launch {
                    applicationManager.openUserVmOptionsFile(
                        tool.feedItem.applicationType,
                        tool.channelId,
                        osIntegration
                    )
                }
            },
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
            var chunkLength = '\u0010'.code
            // Starting at -1 lets the increment at the top of the loop put the first chunk at 0
            // and skip the length char before every later chunk.
            var offset = -1
            while (true) {
                if (packed.isEmpty()) { result.fill(""); break }
                offset++
                result[index++] = decode(82, unpack(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) {
                    // Stops once a chunk reaches the end of the packed text, so the last chunk has
                    // no length char after it.
                    break
                }
                chunkLength = packed[offset].code
            }
            @Suppress("UNCHECKED_CAST")
            labels = result as Array<String>
        }

        private fun unpack(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only single-character chunks get this extra xor before decode.
                chars[0] = (chars[0].code xor 0x2f).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            // Each char is xored with the seed combined with a mask chosen by its position modulo
            // 7.
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 7
                    1 -> 118
                    2 -> 31
                    3 -> 94
                    4 -> 93
                    5 -> 97
                    else -> 47
                }
                chars[i] = (chars[i].code xor (seed xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
