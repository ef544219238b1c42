/*
 * Shows proxy host and port inputs side by side, and each edit launches a coroutine in GlobalScope
 * that writes the new value through settingsManager.updateSettings. The displayed values are read
 * from the constructor's settings, while writes go to the settings object that updateSettings
 * passes to its lambda. Labels come from i18n, using keys decoded once in the companion object.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import jewel.Input
import jewel.getUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

internal class ProxySectionAnimatedContent(
    private val settings: SelfSettings,
    private val i18n: I18n,
    private val settingsManager: SettingsManager,
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedVisibilityScope) {
        Field() {
            Input(
                value = settings.proxy.host,
                onChange = {
                    GlobalScope.launch {
                        // The lambda parameter shadows the settings field, so the write targets
                        // the object supplied by updateSettings, and `it` is the edited text.
                        settingsManager.updateSettings { settings ->
                            settings.proxy.host = it
                        }
                    }
                },
                label = i18n.tr(i18nLabelKeys[1]),
            )
            Spacer(Modifier.width(getUnit(3)))
            Input(
                value = settings.proxy.port.toString(),
                onChange = {
                    GlobalScope.launch {
                        settingsManager.updateSettings { settings ->
                            with(settings.proxy) {
                                // Text that does not parse as an Int stores port 0. For example
                                // "80a", an empty string and "99999999999" all give 0.
                                port = it.toIntOrNull() ?: 0
                            }
                        }
                    }
                },
                label = i18n.tr(i18nLabelKeys[2]),
            )
        }
    }

    private companion object {
        // Label keys are stored encoded as length-prefixed chunks.
        private val i18nLabelKeys: Array<String> = run {
            val keys = arrayOfNulls<String>(3)
            var index = 0
            val packed = ""
            val packedLength = packed.length
            // The first chunk's length is fixed at 11, and each later chunk's length is read from
            // the character just before that chunk.
            var chunkLength = '\u000b'.code
            var offset = -1
            while (true) {
                if (packed.isEmpty()) { keys.fill(""); break }
                // Offset starts at -1, so this increment lands on 0 for the first chunk. Later
                // increments step past the length character: chunk 0..10, offset 11 holds the next
                // length, and the next chunk starts at 12.
                offset++
                keys[index++] = decodeString(67, decodeChars(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packedLength) {
                    break
                }
                chunkLength = packed[offset].code
            }
            // The cast holds only when the loop has filled all three slots.
            @Suppress("UNCHECKED_CAST")
            keys as Array<String>
        }

        private fun decodeChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // Only single-character input gets this extra XOR, and longer input is returned
                // unchanged.
                chars[0] = (chars[0].code xor 0x47).toChar()
            }
            return chars
        }

        private fun decodeString(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val key = when (i % 7) {
                    0 -> 80
                    1 -> 111
                    2 -> 76
                    3 -> 77
                    4 -> 86
                    5 -> 10
                    else -> 71
                }
                // The key cycles through seven values by position, and XOR with seed xor key is
                // its own inverse.
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
