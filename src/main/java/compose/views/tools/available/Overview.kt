/*
 * Shows the page of a tool available for install: two tabs, the tool's overview and a grid of its
 * versions, above an install footer. Tab titles come from strings, built once at file load by
 * decodeSegment, which cuts each encoded segment into length-prefixed chunks and decodes them. The
 * chosen tab is saved per tool, and install state is recomputed only when progress or the
 * installed build count changes. The footer, the grid and tab switches each send their own
 * analytics event.
 */
package compose.views.tools.available

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import components.layout.View

import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.ToolVersionsGrid
import compose.views.tools.available.components.ToolInstallFooter
import compose.views.tools.available.components.ToolOverview

import jewel.getUnit

import unnamed.APP_HORIZONTAL_PADDING

// Per-character xor keys used by the string table decoder.
private val STRING_KEYS = intArrayOf(92, 52, 39, 45, 111, 71, 45)

// Encoded string table: each segment holds length-prefixed chunks decoded with the segment's key.
private val strings: Array<String> = run {
    // Segments are decoded in order into one list of four, so entries from the first segment take
    // the lowest indexes.
    val decoded = ArrayList<String>(4)
    decodeSegment("", '\u0013'.code, 7, decoded)
    decodeSegment("", '\b'.code, 50, decoded)
    decoded.toTypedArray()
}

private fun decodeSegment(segment: String, firstLength: Int, key: Int, into: MutableList<String>) {
    var length = firstLength
    // Starting at -1 lets the loop's increment land on 0 for the first chunk and skip the length
    // char before each later one. With a first length of 19, the first chunk spans 0 to 18, the
    // char at 19 gives the next length, and that chunk starts at 20.
    var index = -1
    // An empty segment only pads the list to four entries, so the indexes read below exist.
    if (segment.isEmpty()) { while (into.size < 4) into.add(""); return }
    while (true) {
        index++
        into.add(decodeString(key, prepareChars(segment.substring(index, index + length))))
        index += length
        if (index >= segment.length) {
            break
        }
        length = segment[index].code
    }
}

private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2d).toChar()
    }
    return chars
}

/**
 * Each char is xored with the segment key combined with STRING_KEYS at its position modulo 7;
 * single-character chunks were first xored once more by prepareChars.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor STRING_KEYS[i % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable
fun Overview(model: ApplicationManagerModelRemoteEntryModel) {
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    val feedItem = model.feedItem
    // Keying the saved tab on type and name resets the selection to the overview tab whenever a
    // different tool is shown here; for example, type A and name B give "A-B".
    val activeTabKey = "${feedItem.applicationType}-${feedItem.name}"
    val activeTab = rememberSaveable(activeTabKey) {
        mutableStateOf(POSITIONS.LEFT)
    }

    val applicationManager = LocalApplicationManager.current
    // Collecting the manager's state recomposes this page on every state change. The matched entry
    // may be null, hence the safe call below.
    val matchedLocalEntry = applicationManager.state.collectAsState().value.matchLocalEntry(
        model,
    )

    val progress = matchedLocalEntry?.progress
    // Offline, the key stays -1, so only a change in progress recomputes isInstalled; online, a
    // change in the number of installed builds recomputes it too.
    val installedBuildsKey = if (model.isOnline) model.installedBuilds.size else -1
    // True only when no action is in progress and the installed builds include the feed item's
    // build.
    val isInstalled = remember(progress, installedBuildsKey) {
        mutableStateOf(
            progress == null && model.installedBuilds.contains(model.feedItem.build),
        )
    }

    // Content asks for focus only on the overview tab of a tool not yet installed.
    View(
        contentRequestFocus = activeTab.value == POSITIONS.LEFT && !isInstalled.value,
        footerContent = {
            ToolInstallFooter(
                tool = model,
                onInstallEvent = {
                    statisticsManager.event(
                        Counters.UI.AvailableTools,
                        EventAction.Install.plus(EventGenerator.Mouse)
                            .plus(EventSource.ToolOverview)
                            .plus(EventData.Tool(feedItem.applicationType))
                            .plus(EventData.Build(feedItem.build)),
                    )
                },
            )
        },
        contentPaddings = PaddingValues(getUnit(0)),
        contentScrollable = false,
    ) {
        // The versions tab is enabled only when the model is not online, and its content is
        // guarded by the same flag.
        val versionsAvailable = !model.isOnline
        val versionsTabTitle = i18n.tr(strings[2])

        TabSwitch(
            TabSwitchItem(
                title = i18n.tr(strings[3]),
                content = {
                    ToolOverview(
                        model = model,
                        modifier = Modifier.padding(
                            horizontal = APP_HORIZONTAL_PADDING,
                        ),
                    )
                },
            ),
            TabSwitchItem(
                title = versionsTabTitle,
                enabled = versionsAvailable,
                content = {
                    if (versionsAvailable) {
                        // Grid installs are logged with the chosen version's type and build, the
                        // event source the grid reports, and the versions-tab source.
                        ToolVersionsGrid(
                            model = model,
                            onInstall = { viewModel, eventSource ->
                                statisticsManager.event(
                                    Counters.UI.AvailableTools,
                                    EventAction.Install
                                        .plus(EventData.Tool(viewModel.applicationType))
                                        .plus(EventData.Build(viewModel.build))
                                        .plus(eventSource)
                                        .plus(EventSource.ToolVersions),
                                )
                            },
                        )
                    }
                },
            ),
            onSelectChange = { selected, _ ->
                activeTab.value = selected
                val event = if (activeTab.value == POSITIONS.LEFT) {
                    // The left position is the overview tab; any other position logs the versions
                    // tab.
                    Tab.Overview
                } else {
                    Tab.Versions
                }
                statisticsManager.event(
                    Counters.UI.AvailableTools,
                    EventAction.Open.plus(EventGenerator.Mouse).plus(event),
                )
            },
            selected = activeTab.value,
        )
    }
}
