/*
 * Shows a dropdown of the graphics APIs from getAvailableGraphicsApi, with the one stored in
 * settings.internal.graphicsApi preselected, and a note in the warning color below it. Picking an
 * item writes it back through settingsManager.updateSettings on a GlobalScope coroutine, so the
 * composable never changes settings itself. The note text is built once, when the file loads, by
 * passing it through prepareNote and then decodeNote.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.DropdownItem
import jewel.Select
import jewel.getUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.WARNING_TEXT_COLOR

// Obfuscated text, decoded when the file class loads.
private val noteText = decodeNote(72, prepareNote(""))

@Composable
internal fun GraphicsApiSelectorContent(settings: SelfSettings, settingsManager: SettingsManager) {

    Select(
        getAvailableGraphicsApi().map { api ->
            DropdownItem(api.name, api)
        },
        selectedItem = settings.internal.graphicsApi,
        onSelectItem = {
            GlobalScope.launch {
                settingsManager.updateSettings { current ->
                    current.internal.graphicsApi = it
                }
            }
        }
    )

    Text(
        text = noteText,
        modifier = Modifier.absoluteOffset(x = 0.35.getUnit(), y = (-0.25).getUnit()),
        color = WARNING_TEXT_COLOR.current(),
        style = MaterialTheme.typography.overline
    )
}

private fun prepareNote(encoded: String): CharArray {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x3c).toChar()
    }
    return chars
}

private fun decodeNote(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Each char is XORed with key xor a mask chosen by index % 7; with key 72, index 8 uses
        // mask 63, so that char is XORed with 119.
        val mask = when (index % 7) {
            0 -> 45
            1 -> 63
            2 -> 47
            3 -> 9
            4 -> 72
            5 -> 77
            else -> 60
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
