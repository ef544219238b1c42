/*
 * Builds the settings screen as a composable function object: an account card, a padded delimiter,
 * the appearance section fed with update info, collapsible tools and proxy sections, and an
 * internal section while internal settings are enabled. The expanded flags live in MutableState
 * objects owned by the caller, so each click changes shared state and causes recomposition. A
 * statistics event is logged only when a section goes from collapsed to expanded.
 */
package compose.views.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.manager.StatisticsManager

import components.layout.ViewDelimiter
import components.layout.ViewDelimiterDefaultPadding

import compose.AppSettings
import compose.views.settings.components.AccountCard
import compose.views.settings.components.AppearanceBehaviorSection
import compose.views.settings.components.InternalSection
import compose.views.settings.components.ProxySection
import compose.views.settings.components.ToolsSection

import unnamed.APP_HORIZONTAL_PADDING

internal class SettingsContent(
    private val updates: UpdateInfo,
    private val toolsExpanded: MutableState<Boolean>,
    private val toolsExpandCondition: Boolean,
    private val proxyExpanded: MutableState<Boolean>,
    private val proxyExpandCondition: Boolean,
    private val statisticsManager: StatisticsManager,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        AccountCard()
        // Horizontal insets use the app padding, while the vertical ones are taken from the
        // default delimiter padding.
        ViewDelimiter(
            PaddingValues(
                start = APP_HORIZONTAL_PADDING,
                top = ViewDelimiterDefaultPadding.calculateTopPadding(),
                end = APP_HORIZONTAL_PADDING,
                bottom = ViewDelimiterDefaultPadding.calculateBottomPadding()
            )
        )
        AppearanceBehaviorSection(updates)
        ToolsSection(
            expanded = toolsExpanded.value,
            revealOnInit = toolsExpandCondition,
            onClick = {
                if (!toolsExpanded.value) {
                    // Checked before the toggle below: a click on a collapsed section logs and
                    // then expands it (false, logs, true), while a click on an expanded one only
                    // collapses it. Swapping the two steps would log collapses instead.
                    statisticsManager.event(
                        Counters.UI.SelfSettings,
                        EventAction.ExpandSection + EventGenerator.Mouse + EventSection.Tools
                    )
                }
                toolsExpanded.value = !toolsExpanded.value
            })
        ProxySection(
            expanded = proxyExpanded.value, onClick = {
                if (!proxyExpanded.value) {
                    // Same rule as the tools section, tagged with the proxy section.
                    statisticsManager.event(
                        Counters.UI.SelfSettings,
                        EventAction.ExpandSection + EventGenerator.Mouse + EventSection.Proxy
                    )
                }
                proxyExpanded.value = !proxyExpanded.value
            }, revealOnInit = proxyExpandCondition
        )
        // Read during composition, so the internal section appears only while the internal flag is
        // enabled.
        if (AppSettings.current.internal.enabled) {
            InternalSection()
        }
    }

    companion object {
        private val sourceInfoKey = decodeString(
            key = 78, dataToDecode = stringToChars(
                string = ""
            )
        )

        /**
         * Changes only a one-character input, XORed with the pattern's last value; decodeString
         * then XORs every character again in place.
         */
        private fun stringToChars(string: String): CharArray {
            val chars = string.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x7).toChar()
            }
            return chars
        }

        // Decodes an XOR-obfuscated string using the key and a fixed seven-value pattern.
        private fun decodeString(
            key: Int,
            dataToDecode: CharArray
        ): String {
            var index = 0
            val data = dataToDecode
            while (index < data.size) {
                // Index 8 uses the entry for 8 % 7 = 1.
                val mask = when (index % 7) {
                    0 -> 0x28
                    1 -> 0x0F
                    2 -> 0x4E
                    3 -> 0x7B
                    4 -> 0x12
                    5 -> 0x3C
                    else -> 0x07
                }

                data[index] = (data[index].code xor (key xor mask)).toChar()
                index++
            }
            return data.concatToString().intern()
        }
    }
}
