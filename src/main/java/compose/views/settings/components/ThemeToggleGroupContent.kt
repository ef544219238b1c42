/*
 * Builds the theme selector for the settings screen from a label table that is filled once, when
 * the file loads. Linux gets two items (Light, Dark) with untranslated labels; other systems get
 * Light, Auto and Dark, each passed through i18n.tr. Choosing an item launches a coroutine that
 * writes the theme into the settings through the manager.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.Theme
import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

// Labels are stored as packed chunks; every chunk after the first is prefixed by its length.
private val labels: Array<String> = run {
    // Eight slots, but only indices 0, 1, 2, 5 and 7 are read below.
    val result = arrayOfNulls<String>(8)
    var count = 0
    var packed = ""
    var length = packed.length
    var chunkLength = 5
    var index = -1
    var key = 20
    var secondPass = false
    while (true) {
        // Filling every slot before exiting keeps nulls away from the unchecked cast at the end.
        if (packed.isEmpty()) { result.fill(""); break }
        index++
        result[count++] = decryptString(key, toXorChars(packed.substring(index, index + chunkLength)))
        index += chunkLength
        if (index < length) {
            // The character that follows a chunk gives the next chunk's length as its code point.
            chunkLength = packed[index].code
            continue
        }
        // Once the second string is used up the loop ends; otherwise it moves on to the second
        // string, whose first chunk length is 15 and key is 93.
        if (secondPass) break
        packed = ""
        length = packed.length
        chunkLength = 15
        index = -1
        key = 93
        secondPass = true
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

@Composable
fun ThemeToggleGroupContent(i18n: I18n, settings: SelfSettings, settingsManager: SettingsManager) {
    val themeList = if (OS.isLinux()) {
        listOf(
            ToggleButtonItem(Theme.Light, labels[0]),
            ToggleButtonItem(Theme.Dark, labels[2])
        )
    } else {
        listOf(
            ToggleButtonItem(Theme.Light, i18n.tr(labels[1])),
            ToggleButtonItem(Theme.Auto, i18n.tr(labels[7])),
            ToggleButtonItem(Theme.Dark, i18n.tr(labels[5]))
        )
    }

    ToggleButtonGroup(
        settings.ui.theme,
        themeList,
        { selectedTheme ->
            GlobalScope.launch {
                settingsManager.updateSettings { updated ->
                    updated.ui.theme = selectedTheme
                }
            }
        }
    )
}


private fun toXorChars(code: String): CharArray {
    var codes = code.toCharArray()
    if (codes.size < 2) {
        // A one-character chunk gets an extra XOR with 113 before decryptString.
        codes[0] = (codes[0].code xor 113).toChar()
    }
    return codes
}

private fun decryptString(key: Int, codes: CharArray): String {
    val size = codes.size
    var idx = 0
    while (true) {
        if (size <= idx) {
            return String(codes).intern()
        }
        val c = codes[idx]
        // The per-position value repeats every 7 characters; e.g. index 8 uses 88, so with key 20
        // the character is XORed with 20 xor 88 = 76.
        val keyCharInt = when (idx % 7) {
            0 -> 41
            1 -> 88
            2 -> 116
            3 -> 117
            4 -> 90
            5 -> 107
            else -> 113
        }
        val keyInt = key xor keyCharInt
        codes[idx] = (c.code xor keyInt).toChar()
        idx++
    }
}
