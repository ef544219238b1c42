/*
 * Builds the header for the tools that are ready to install: a ColumnHeader with a localized
 * title, the tool count and a visibility flag, wrapped in a keyboard shortcut that runs the hide
 * action. Its strings come from a companion array built once by unpacking chunks through
 * decryptChars and decryptString.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.jewel.shortcut
import compose.navigation.hideAvailableTools
import org.xnap.commons.i18n.I18n

class AvailableToolsHeader(
    private val i18n: I18n,
    private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val hideAvailableToolsAction: () -> Unit,
    private val resolvedAvailableToolsVisibility: State<Boolean>,
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val availableToolsVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        val title = i18n.tr(resourceStrings[2])
        val count = readyToInstallTools.size
        // The tooltip depends only on the resolved visibility, with one string when it is true and
        // another when it is false.
        val hideAvailableToolsTooltip = if (resolvedAvailableToolsVisibility.value) {
            i18n.tr(resourceStrings[1])
        } else {
            i18n.tr(resourceStrings[3])
        }
        ColumnHeader(
            title,
            count,
            !(enforcedAvailableToolsVisibility.value ?: availableToolsVisible.value),
            Modifier.shortcut(
                hideAvailableTools,
                hideAvailableToolsTooltip,
                hideAvailableToolsAction
            )
        )
    }

    private companion object {
        /**
         * Each unpack call writes at the shared count position, so the call order fixes which
         * index each string lands at.
         */
        private val resourceStrings: Array<String?> = run {
            val result = arrayOfNulls<String>(4)
            var count = 0

            // Each packed string holds length-prefixed chunks; the first chunk's length is given separately.
            fun unpack(packed: String, firstLength: Int, key: Int) {
                // On empty input the slots from count onward become empty strings and count does
                // not move.
                if (packed.isEmpty()) return result.fill("", count)
                var chunkLength = firstLength
                var index = -1
                while (true) {
                    // This skips the length character before every chunk but the first: with
                    // firstLength 3 and "abc", a char of code 2, "de", the chunks are "abc" and
                    // "de", and the loop stops at index 6.
                    index++
                    result[count++] = decryptString(key, decryptChars(packed.substring(index, index + chunkLength)))
                    index += chunkLength
                    if (index >= packed.length) {
                        break
                    }
                    chunkLength = packed[index].code
                }
            }

            unpack("", 15, 39)
            unpack("", 9, 48)
            result
        }

        private fun decryptChars(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a one-character chunk gets this extra xor with 0x61.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x61).toChar()
            }
            return chars
        }

        private fun decryptString(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every 7 characters and is combined with the call's key.
                val mask = when (index % 7) {
                    0 -> 6
                    1 -> 65
                    2 -> 19
                    3 -> 121
                    4 -> 5
                    5 -> 69
                    else -> 97
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
