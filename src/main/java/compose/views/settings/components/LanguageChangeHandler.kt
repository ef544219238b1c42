/*
 * Handles a UI language choice by first recording a ChangeLanguage event under the SelfSettings
 * counter, with the language as the value for the first decoded key. It then stores the language
 * in the UI settings. The class is itself a function of UILanguage, so it can be passed wherever
 * such a callback is expected. The key table is built once in the companion by splitting a string
 * into length-prefixed chunks and XOR-decoding each chunk.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction.ChangeLanguage
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class LanguageChangeHandler(
    private val statisticsManager: StatisticsManager,
    private val settingsManager: SettingsManager
) : (UILanguage) -> Unit {

    private companion object {
        // Encoded block of length-prefixed entries; entry 0 is the event data key.
        val eventKeys: Array<String?> = decodeAll("")

        /**
         * The first chunk is 8 chars long, and the code of the char after each chunk sets the
         * length of the next one. For example, after the first chunk the index is 8, the char
         * there gives the length, and the next chunk starts at 9. Empty input fills both slots
         * with empty strings.
         */
        private fun decodeAll(encoded: String): Array<String?> {
            val result = arrayOfNulls<String>(2)
            var count = 0
            var chunkLength = 8
            var index = -1
            while (true) {
                if (encoded.isEmpty()) { result.fill(""); break }
                index++
                result[count++] = decode(29, prepare(encoded.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= encoded.length) {
                    break
                }
                chunkLength = encoded[index].code
            }
            return result
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 4).toChar()
            }
            return chars
        }

        // XORs each char with the key combined with a 7-entry rolling mask.
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 110
                    1 -> 74
                    2 -> 25
                    3 -> 105
                    4 -> 125
                    5 -> 94
                    else -> 4
                }
                // For example, at i = 8 the mask is 74, so the char is XORed with 29 xor 74 = 87.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun invoke(language: UILanguage) {
        statisticsManager.event(
            Counters.UI.SelfSettings,
            ChangeLanguage + EventData(eventKeys[0]!! to language.toString())
        )
        // The save runs in GlobalScope, so invoke returns without waiting and the event is always
        // sent before the new language is stored.
        GlobalScope.launch {
            settingsManager.updateSettings {
                it.ui.language = language
            }
        }
    }
}
