/*
 * Draws the header for manually installed tools: a column header whose title comes from the
 * companion string table and whose count is the size of model.manual. The count is shown only
 * while the manual list is hidden. Hidden here means the enforced visibility when it is non-null,
 * otherwise the user's toggle state; this is the same pair that ToolsListToggleAction flips. The
 * string table is filled once, when the class loads.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ModelJson
import org.xnap.commons.i18n.I18n

internal class ToolsListHeaderContent(
    private val i18n: I18n,
    private val model: ModelJson,
    private val enforcedManualToolsVisibilityState: MutableState<Boolean?>,
    private val manualToolsVisibleState: MutableState<Boolean>,
) : @Composable () -> Unit {

	@Composable
	override fun invoke() {
        ColumnHeader(
            title = i18n.tr(strings[0]),
            count = model.manual.size,
            displayCount = !(enforcedManualToolsVisibilityState.value ?: manualToolsVisibleState.value),
        )
    }

    private companion object {
        // String table unpacked from length-prefixed, masked chunks
        val strings: Array<String?>

        /**
         * Same chunk walk as the animated list content, but with two slots, an initial chunk
         * length of 18 and seed 49.
         */
        init {
            val decoded = Array<String?>(2) { "" }
            var index = 0
            val packed = ""
            val length = "".length
            var chunkLength = '\u0012'.code
            var offset = -1
            while (length > 0) {
                offset++
                decoded[index++] = decode(49, toChars(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            strings = decoded
        }

        fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x77).toChar()
            }
            return chars
        }

        fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val key = when (i % 7) {
                    0 -> 88
                    1 -> 37
                    2 -> 42
                    3 -> 94
                    4 -> 2
                    5 -> 13
                    else -> 119
                }
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

}
