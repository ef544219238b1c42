package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.Vendor
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.Link
import compose.components.MoreIconHoverIndication
import jewel.Dropdown
import jewel.DropdownItem
import unnamed.APP_HORIZONTAL_PADDING

// Encoded strings of the link row, decoded once on first use.
private val linkStrings: Array<String> by lazy {
    decodeStrings(
        7,
        listOf(Triple("", 30, 50), Triple("", 19, 81)),
        0x13,
        intArrayOf(124, 106, 115, 75, 12, 60, 19)
    )
}

// Encoded strings of the actions menu, decoded once on first use.
private val menuStrings: Array<String> by lazy {
    decodeStrings(
        9,
        listOf(Triple("", 50, 60), Triple("", 28, 100)),
        7,
        intArrayOf(107, 18, 37, 37, 115, 27, 7)
    )
}

// Each part holds pieces laid out one after another, every piece but the first prefixed by its
// length as a char; a piece is unmasked with the part's key and a key chosen by char position.
private fun decodeStrings(
    count: Int,
    parts: List<Triple<String, Int, Int>>,
    singleCharMask: Int,
    positionKeys: IntArray
): Array<String> {
    val result = arrayOfNulls<String>(count)
    var next = 0
    for ((data, firstLength, key) in parts) {
        if (data.isEmpty()) return Array(count) { "" }
        var length = firstLength
        var start = 0
        while (true) {
            val chars = data.substring(start, start + length).toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor singleCharMask).toChar()
            }
            for (index in chars.indices) {
                chars[index] = (chars[index].code xor (key xor positionKeys[index % positionKeys.size])).toChar()
            }
            result[next++] = String(chars).intern()
            start += length
            if (start >= data.length) break
            length = data[start].code
            start++
        }
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

@Composable
fun OnlineTool(
    model: ApplicationManagerModelLocalEntryModel
) {

    val applicationManager = LocalApplicationManager.current
    val osIntegrationManager = LocalOsIntegration.current
    val snackbarManager = LocalSnackbarManager.current
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val name = model.feedItem.name
    val vendor: Vendor = model.feedItem.vendor

    Tool(
        name = name,
        icon = model.feedItem.iconUrl,
        vendor = vendor,
        secondaryContent = {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {

                Link(
                    text = i18n.tr(linkStrings[5]),
                    url = model.feedItem.homeUrl,
                    textStyle = MaterialTheme.typography.body2
                )
            }
        },
        onPrimaryAction = {
            statisticsManager.event(
                Counters.UI.Tools,
                EventAction.Launch + EventGenerator.Mouse + EventType.Online
            )
            osIntegrationManager.openUrl(model.feedItem.homeUrl)
        },
        additionalElements = {
            Row(
                modifier = Modifier
                    .padding(end = APP_HORIZONTAL_PADDING),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Dropdown(
                    listOf(
                        DropdownItem(
                            i18n.tr(menuStrings[1]),
                            menuStrings[6]
                        )
                    ),
                    {
                        statisticsManager.event(
                            Counters.UI.ToolOnlineActions,
                            EventAction.Launch + EventGenerator.Mouse + EventType.Online
                        )
                        applicationManager.installTool(model.feedItem, snackbarManager)
                    },
                    {
                        statisticsManager.event(
                            Counters.UI.ToolOnlineActions,
                            EventAction.Open + EventGenerator.Mouse
                        )
                    },
                    {
                        statisticsManager.event(
                            Counters.UI.ToolOnlineActions,
                            EventAction.Close + EventGenerator.Mouse
                        )
                    },
                    indication = MoreIconHoverIndication()
                ) {
                }
            }
        }
    )

}
