/*
 * Renders a list entry for an installable tool, taking its button label and tooltip keys from a
 * table decoded once when this file's top-level values initialise. decodeSegment splits each
 * segment into entries, which unmaskSingle and decodeChars then XOR back. Clicking the entry
 * records an Open event and navigates to the tool's screen, while clicking the button records an
 * Install event and starts the install in a coroutine.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.SecondaryText
import compose.jewel.tooltip
import jewel.Button
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.Screen
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING

// Text keys used by the install button, stored XOR-encoded in two segments.
private val availableToolStrings: Array<String> = ArrayList<String>().apply {
    decodeSegment("", 50, 31, this)
    decodeSegment("", 57, 66, this)
}.toTypedArray()

// Each entry after the first is prefixed by one char holding its length.
private fun decodeSegment(data: String, firstLength: Int, key: Int, out: MutableList<String>) {
    // An empty segment skips parsing but still adds eleven entries.
    if (data.isEmpty()) return repeat(11) { out += "" }
    var index = 0
    var length = firstLength
    while (true) {
        // Each entry spans index to index + length; with firstLength 50 the first entry is chars 0
        // to 49, char 50 holds the next length, and that entry starts at 51.
        out += decodeChars(key, unmaskSingle(data.substring(index, index + length)))
        index += length
        // Parsing ends only once the cursor reaches or passes the end of the segment.
        if (index >= data.length) return
        length = data[index].code
        index++
    }
}

private fun unmaskSingle(text: String): CharArray {
    val chars = text.toCharArray()
    // Only one-character entries get this extra XOR with 0x69 before decodeChars; longer entries
    // are left as they are.
    if (chars.size < 2) chars[0] = (chars[0].code xor 0x69).toChar()
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven characters and is combined with the segment key: with key
        // 31 at index 8, 8 % 7 is 1, so that char is XORed with 31 xor 124 = 99.
        val mask = when (index % 7) {
            0 -> 79
            1 -> 124
            2 -> 44
            3 -> 20
            4 -> 76
            5 -> 118
            else -> 105
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled instance, so equal keys share one String.
    return String(chars).intern()
}

@Composable
fun AvailableTool(model: ApplicationManagerModelRemoteEntryModel) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    val feedItem = model.feedItem

    // The Open event is recorded before navigate, and both use the feed item's applicationType.
    Tool(
        name = feedItem.name,
        iconUrl = feedItem.iconUrl,
        vendor = feedItem.vendor,
        onClick = {
            val event =
                EventAction.Open.plus(EventGenerator.Mouse).plus(EventData.Tool(feedItem.applicationType))

            statisticsManager.event(Counters.UI.AvailableTools, event)
            navigator.navigate(Screen.AvailableTool(feedItem.applicationType, feedItem.name))
        },
        description = { SecondaryText(model.feedItem.description) }
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING)
        ) {
            // Read during composition because the click lambda and the coroutine run outside it,
            // so they use this captured value.
            val applicationManager = LocalApplicationManager.current
            // Online entries use key 1 and offline ones key 8; the same flag also picks the
            // modifier below.
            val buttonText = if (model.isOnline) {
                i18n.tr(availableToolStrings[1])
            } else {
                i18n.tr(availableToolStrings[8])
            }
            val buttonModifier = if (model.isOnline) {
                Modifier
            } else {
                // Only offline entries get a tooltip, which formats key 10 with keys 2 and 6 bound
                // to the feed item's version and build.
                Modifier.tooltip(
                    i18n.tra(
                        availableToolStrings[10],
                        availableToolStrings[2] to model.feedItem.version,
                        availableToolStrings[6] to model.feedItem.build
                    )
                )
            }
            Button(
                buttonText,
                {
                    statisticsManager.event(
                        Counters.UI.AvailableTools,
                        EventAction.Install.plus(EventGenerator.Mouse)
                            .plus(EventData.Tool(model.feedItem.applicationType))
                    )
                    // GlobalScope is not tied to this composition, so the install keeps running
                    // after the entry leaves the screen; the Install event is already recorded
                    // before the launch.
                    GlobalScope.launch { installAvailableTool(applicationManager, model.feedItem.applicationType, model.feedItem.build) }
                },
                buttonModifier
            )
        }
    }
}
