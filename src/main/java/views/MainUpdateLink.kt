/*
 * Renders a link button whose click and updateToolbox shortcut both run UpdateOnClick. Its label
 * and tooltip come from tra over strings unpacked once into linkStrings, which invoke reads by
 * slots 0, 1, 2, 4, 5, 6 and 7.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.i18n.tra
import jewel.LinkButton
import compose.jewel.shortcut
import compose.navigation.updateToolbox
import org.xnap.commons.i18n.I18n

class MainUpdateLink(
    private val i18n: I18n,
    private val selfUpdates: UpdateInfo,
    private val updateManager: UpdateManager
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // One lambda serves both click and shortcut, so both paths run the same update.
        val onClickUpdateLink = {
       UpdateOnClick(updateManager)()
        }
        LinkButton(
            text = i18n.tra(
                linkStrings[0],
                linkStrings[5] to linkStrings[7],
                linkStrings[6] to selfUpdates.version
            ),
            onClick = onClickUpdateLink,
            modifier = Modifier
                .shortcut(
                    hotkey = updateToolbox,
                    tooltip = i18n.tra(linkStrings[4],
                        linkStrings[1] to linkStrings[2]),
                    action = onClickUpdateLink
                )
        )
    }

    companion object {
        // Strings are kept masked in two length-prefixed blocks and unpacked once.
        @Suppress("UNCHECKED_CAST")
        private val linkStrings: Array<String> = run {
            // count is the next free slot and carries across both unpack calls, so the second
            // block's strings follow the first's.
            val result = arrayOfNulls<String>(8)
            var count = 0
            // The first chunk has firstLength chars and no prefix, and each later chunk is
            // preceded by one char whose code is its length; for example, firstLength 3 over "abc"
            // + char(2) + "de" yields "abc" then "de".
            fun unpack(packed: String, seed: Int, firstLength: Int) {
                // An empty block fills every slot from count onward with empty strings.
                if (packed.isEmpty()) return result.fill("", count)
                var chunkLength = firstLength
                // Starting at -1 makes the top-of-loop increment land on 0, then later step over
                // each length prefix.
                var offset = -1
                while (true) {
                    offset++
                    result[count++] = unmask(seed, maskShort(packed.substring(offset, offset + chunkLength)))
                    offset += chunkLength
                    if (offset >= packed.length) {
                        break
                    }
                    chunkLength = packed[offset].code
                }
            }
            unpack("", 91, 33)
            unpack("", 50, 7)
            result as Array<String>
        }

        private fun maskShort(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Single-char chunks get an extra xor with 0x52 before unmask.
                chars[0] = (chars[0].code xor 0x52).toChar()
            }
            return chars
        }

        private fun unmask(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 112
                    1 -> 93
                    2 -> 78
                    3 -> 16
                    4 -> 81
                    5 -> 79
                    else -> 82
                }
                // Xors each char with seed xor a key picked by index mod 7, so a second pass with
                // the same seed restores the input.
                chars[index] = (chars[index].code xor (seed xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }


}
