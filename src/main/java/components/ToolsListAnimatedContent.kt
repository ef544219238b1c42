/*
 * Shows an "update all" link button that fades in only when there is no filter and some local tool
 * has a pending default update with no progress running. invoke works out that visibility, builds
 * the update action from the application manager and passes it to updateAllStatistics with the
 * statistics manager. It binds the update action to a keyboard shortcut and draws the link in the
 * theme's subtitle2 style. The label is read from a companion string table that is filled once,
 * when the class loads.
 */
package components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.LinkButton
import compose.components.decorations.FadeInOut
import compose.jewel.shortcut
import compose.navigation.updateAll
import org.xnap.commons.i18n.I18n

internal class ToolsListAnimatedContent(
    private val filter: String,
    private val model: ModelJson,
    private val i18n: I18n,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
) : @Composable () -> Unit {

	@Composable
	override fun invoke() {
        // Both parts must hold: a non-empty filter hides the button even when updates are pending,
        // and a tool that already has progress does not count, so it stays hidden if every pending
        // tool is already updating.
        val updateAllVisible = filter.isEmpty() && model.local.any { it.defaultUpdate != null && it.progress == null }
        FadeInOut(updateAllVisible) {
            val updateAllApplications = updateAllApplications(applicationManager)
            val labelUpdateAll = i18n.tr(strings[1])
            val subtitle2 = MaterialTheme.typography.subtitle2

            // The shortcut gets the action as built, while the click handler gets the value
            // returned by updateAllStatistics.
            val updateAllModifier = Modifier.shortcut(updateAll, labelUpdateAll, updateAllApplications)
            val actionUpdateAll = updateAllStatistics(statisticsManager, updateAllApplications)
            LinkButton(
                text = labelUpdateAll,
                onClick = actionUpdateAll,
                modifier = updateAllModifier,
                textStyle = subtitle2,
            )
        }
    }

    private companion object {
        // String table unpacked from length-prefixed, masked chunks
        val strings: Array<String?>

        /**
         * Walks the packed text as chunks. The first chunk length is fixed, and each later length
         * is read from the char just after the previous chunk; offset++ steps over that char. Each
         * chunk passes through toChars and then decode, and fills the next slot in order; slots
         * that are never filled keep their "" default.
         */
        init {
            val decoded = Array<String?>(3) { "" }
            var index = 0
            val packed = ""
            val length = "".length
            var chunkLength = '\n'.code
            var offset = -1
            while (length > 0) {
                offset++
                decoded[index++] = decode(106, toChars(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            strings = decoded
        }

        /**
         * Only a one-char chunk gets the extra xor; longer chunks are returned as a plain char
         * array.
         */
        fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x29).toChar()
            }
            return chars
        }

        /**
         * Masks each char in place with seed xor a key picked by position mod 7, so the key
         * pattern repeats every seven chars (i=8 uses the same key as i=1); the result is
         * interned.
         */
        fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val key = when (i % 7) {
                    0 -> 28
                    1 -> 81
                    2 -> 17
                    3 -> 110
                    4 -> 108
                    5 -> 115
                    else -> 41
                }
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
