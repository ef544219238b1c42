/*
 * Draws one settings row: a translated label, a text input for the xmx value, and a translated
 * trailing text. The input shows the stored xmx, or the default when none is set, after
 * normalizeXmx. Each edit updates the shared isValidXmx state, which also drives the input's error
 * look. Only edits that parse as an Int are saved, through the application manager on a
 * GlobalScope coroutine. The label texts come from a string table built once, at file load, by
 * decodeRowStrings.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import jewel.Input
import jewel.Label
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

// Encoded string table, decoded once when the file is loaded.
private val rowStrings: Array<String?> = decodeRowStrings()

// The table is stored as two encoded segments of length-prefixed chunks, each with its own key.
private fun decodeRowStrings(): Array<String?> {
    // Holds up to ten entries, and each decoded chunk fills the next slot in order.
    val strings = arrayOfNulls<String>(10)
    var count = 0
    var encoded = ""
    var length = encoded.length
    var chunkLength = 0x18
    var position = -1
    var key = 78
    var secondPart = false
    while (true) {
        // An empty segment ends decoding at once. Every slot is then filled with the empty string,
        // so lookups like rowStrings[6] never return null.
        if (encoded.isEmpty()) return strings.apply { fill("") }
        // position starts at -1 and steps over the length character before each chunk. The first
        // chunk takes its length from chunkLength's starting value instead of a prefix.
        position++
        val chunk = encoded.substring(position, position + chunkLength)
        strings[count++] = decodeRowString(key, toRowChars(chunk))
        position += chunkLength
        if (position < length) {
            // The character right after a chunk gives the next chunk's length, as its char code.
            chunkLength = encoded[position].code
            continue
        }
        if (secondPart) {
            return strings
        }
        // When the first segment runs out, decoding switches once to the second segment, with its
        // own first chunk length and key. When that one ends too, the table is returned.
        secondPart = true
        encoded = ""
        length = encoded.length
        chunkLength = 0x0b
        position = -1
        key = 103
    }
}

private fun toRowChars(value: String): CharArray {
    val chars = value.toCharArray()
    // Only a one-character chunk gets this extra xor before the main decode. Longer chunks pass
    // through unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x6e).toChar()
    }
    return chars
}

private fun decodeRowString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven positions, so index 7 uses the same mask as index 0. Each
        // character is xor'd with key xor mask.
        val mask = when (index % 7) {
            0 -> 64
            1 -> 51
            2 -> 5
            3 -> 46
            4 -> 11
            5 -> 109
            else -> 110
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

internal class ConfigurationSectionRowContent(
    private val i18n: I18n,
    private val intellijSettings: IntelliJModel,
    private val isValidXmx: MutableState<Boolean>,
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Slot 6 of the table is the label text, translated through i18n before it is shown.
            Label(i18n.tr(rowStrings[6]), modifier = Modifier.alignByBaseline())
            Spacer(Modifier.width(1.unit))
            // A stored xmx takes precedence over the default value.
            val xmx = intellijSettings.xmx ?: intellijSettings.defaultXmx
            Input(
                value = normalizeXmx(xmx).toString(),
                onChange = { newValue: String ->
                    isValidXmx.value = newValue.toIntOrNull() != null

                    if (isValidXmx.value) GlobalScope.launch {
                        // This runs only when the text parses as an Int. The raw edited text is
                        // stored as the new xmx, and text that doesn't parse leaves the saved
                        // settings unchanged.
                        applicationManager.applySettingsModel(
                            tool.feedItem.applicationType,
                            tool.channelId,
                            tool.settingsModel.copy(
                                intellijSettings = intellijSettings.copy(xmx = newValue)
                            )
                        )
                    }
                },
                modifier = Modifier
                    .alignByBaseline()
                    .width(7.unit)
                    .semantics {
                        // Gives the input a fixed description that semantics-based lookups can
                        // match.
                        contentDescription = "xmx"
                    },

                isError = !isValidXmx.value
            )
            Spacer(Modifier.width(1.unit))
            // Slot 1 supplies the translated text shown after the input.
            Text(i18n.tr(rowStrings[1]), Modifier.alignByBaseline())
        }
    }
}
