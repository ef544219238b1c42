/*
 * Builds the two-tab settings view, with SettingsContent on the left and AboutContent on the
 * right, inside a TabSwitch. The tab selector is a SettingsTabSelector that shares the same
 * selectedTab and forced states. All mutable state is passed in as MutableState, so the caller,
 * the tabs and the selector read and write the same values. The titles are translated through i18n
 * from a four-slot string table that the companion decodes once from two blocks.
 */
package compose.views.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.defaultTabSwitchContentPadding
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING

internal class SettingsTabs(
    private val i18n: I18n,
    private val forced: MutableState<Boolean>,
    private val selectedTab: MutableState<POSITIONS>,
    private val updates: UpdateInfo,
    private val toolsExpanded: MutableState<Boolean>,
    private val toolsExpandCondition: Boolean,
    private val proxyExpanded: MutableState<Boolean>,
    private val proxyExpandCondition: Boolean,
    private val statisticsManager: StatisticsManager,
) {
    @Composable
    operator fun invoke() {
        // A forced settings view always opens on the left tab
        val shownTab = if (forced.value) {
            // The write happens during composition, so while forced stays true, any other tab in
            // selectedTab is replaced by LEFT again on every pass.
            selectedTab.value = POSITIONS.LEFT
            selectedTab.value
        } else
            selectedTab.value

        // Only the About tab overrides padding: it uses APP_HORIZONTAL_PADDING at the sides and
        // keeps defaultTabSwitchContentPadding's top and bottom. The selector is passed as a
        // reference to invoke on a fresh SettingsTabSelector.
        TabSwitch(
            TabSwitchItem(
                title = i18n.tr(strings[1]),
                content = {
                    SettingsContent(
                        updates = updates,
                        toolsExpanded = toolsExpanded,
                        toolsExpandCondition = toolsExpandCondition,
                        proxyExpanded = proxyExpanded,
                        proxyExpandCondition = proxyExpandCondition,
                        statisticsManager = statisticsManager
                    )()
                }
            ),
            TabSwitchItem(
                title = i18n.tr(strings[3]),
                content = {
                    AboutContent(
                        updates = updates,
                        i18n = i18n,
                        statisticsManager = statisticsManager
                    )()
                },
                paddingValues = PaddingValues(
                    start = APP_HORIZONTAL_PADDING,
                    top = defaultTabSwitchContentPadding.calculateTopPadding(),
                    end = APP_HORIZONTAL_PADDING,
                    bottom = defaultTabSwitchContentPadding.calculateBottomPadding()
                )
            ),
            SettingsTabSelector(
                statisticsManager = statisticsManager,
                selectedTab = selectedTab,
                forced = forced
            )::invoke,
            selected = shownTab
        )
    }

    companion object {
        /**
         * Slots 1 and 3 hold the tab titles. The array starts as four empty strings, so any slot
         * the decoding never reaches stays "".
         */
        private val strings: Array<String>

        // String obfuscation: single-character strings get an extra XOR
        private fun prepareChars(encoded: String): CharArray {
            val chars = encoded.toCharArray()
            if (chars.size < 2) {
                val first: Char = (0x6d xor chars[0].code).toChar()
                chars[0] = first
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            for (i in 0 until chars.size) {
                // The key cycles every seven characters, so index 10 uses the entry for 10 % 7 =
                // 3, which is 105, XORed with the block key.
                val eachKey = when (i % 7) {
                    0 -> { 24 }
                    1 -> { 69 }
                    2 -> { 62 }
                    3 -> { 105 }
                    4 -> { 16 }
                    5 -> { 65 }
                    else -> { 109 }
                }
                chars[i] = (chars[i].code xor (key xor eachKey)).toChar()
            }
            return String(chars).intern()
        }

        init {
            // Encoded strings are stored as length-prefixed chunks in two blocks
            strings = Array(4) { "" }
            var index = 0
            var encoded = ""
            var encodedLength = encoded.length
            // The first block starts with a 16-character chunk and key 44. The second block starts
            // with a 19-character chunk and key 56.
            var chunkLength = 16
            // -1 lets position += 1 land on 0. After each chunk the same increment skips the
            // length character: after the first chunk position is 16, the length is read there,
            // and the next chunk starts at 17.
            var position = -1
            var key = 44
            var lastBlock = false
            while (true) {
                // Checked before every chunk of either block. An empty first block ends decoding
                // without trying the second.
                if (encoded.isEmpty()) break
                position += 1
                // index is never reset, so the second block's entries follow the first's in the
                // same array.
                strings[index++] = decodeString(key, prepareChars(encoded.substring(position, position + chunkLength)))
                position += chunkLength
                if (position < encodedLength) {
                    chunkLength = encoded[position].code
                    continue
                }
                // The block switch happens only once; reaching the end of the second block ends
                // the loop.
                if (lastBlock) {
                    break
                }
                lastBlock = true
                encoded = ""
                encodedLength = encoded.length
                chunkLength = 19
                position = -1
                key = 56
            }
        }
    }
}
