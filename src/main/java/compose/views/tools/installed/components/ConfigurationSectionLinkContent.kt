/*
 * Shows a link button whose label is chosen by whether shell scripts are enabled, taken from slot
 * 1 or slot 4 of the companion string table. A click first records a mouse-open event on the
 * self-settings counter, then navigates to the settings screen focused on the shell scripts field.
 * The table is built once from two packed segments, each with its own first length and XOR key,
 * split by length prefixes and passed through mask and decode.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.LinkButton
import compose.views.settings.Fields
import navigation.Screen
import navigation.LocalNavigator
import org.xnap.commons.i18n.I18n

class ConfigurationSectionLinkContent(
    private val shellScriptEnabled: Boolean,
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager
) {
    @Composable
    fun RowScope.invoke() {
        // Read during composition, because a composition local cannot be read inside the
        // non-composable click lambda.
        val navigator = LocalNavigator.current
        LinkButton(
            if (shellScriptEnabled) i18n.tr(strings[1]) else i18n.tr(strings[4]),
            onClick = {
                statisticsManager.event(
                    Counters.UI.SelfSettings,
                    EventAction.Open + EventGenerator.Mouse
                )
                navigator.navigate(Screen.Settings(Fields.ShellScripts))
            }
        )
    }

    companion object {
        // Encoded string table in two packed segments, each decoded with its own key;
        // entries are stored back to back, each prefixed by its length
        private val strings: Array<String?> = run {
            // Both segments write into these five slots, and count is not reset, so the second
            // segment's entries follow the first's.
            val table = arrayOfNulls<String>(5)
            var count = 0
            val segments = listOf(
                Triple("", 'C', 85),
                Triple("", '\u001c', 17)
            )
            // Each segment restarts length and index from its own first length, and decodes with
            // its own key.
            for ((packed, firstLength, key) in segments) {
                var length = firstLength.code
                var index = 0
                while (true) {
                    // fill overwrites every slot of the whole table, including any set by an
                    // earlier segment, but only ends this segment's loop.
                    if (packed.isEmpty()) { table.fill(""); break }
                    table[count++] = decode(key, mask(packed.substring(index, index + length)))
                    index += length
                    if (index >= packed.length) break
                    length = packed[index].code
                    index++
                }
            }
            table
        }

        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a one-character entry is changed, by XOR with 0x28; longer entries keep their
            // characters.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x28).toChar()
            }
            return chars
        }

        /**
         * The salt cycles with period 7, so position 9 uses salt 20 and is XORed with key xor 20,
         * e.g. 85 xor 20 = 65 in the first segment.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val salt = when (i % 7) {
                    0 -> 97
                    1 -> 80
                    2 -> 20
                    3 -> 37
                    4 -> 72
                    5 -> 10
                    else -> 40
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
