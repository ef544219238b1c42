/*
 * Renders the settings panel for one installed tool: an auto-install switch, a quality radio
 * group, a major-version switch, the configuration section and an uninstall link. Each change
 * launches a GlobalScope coroutine that calls a private ApplicationManager extension. That
 * extension copies the tool's ChannelSettings, or a default one when none exist, changes one field
 * and saves it for the tool's application type and channel. Labels come from a thirteen-entry
 * string table built once at load by decodeStrings.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.ToolUpdateQualityLevel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra

import compose.components.form.BooleanPreference
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings
import compose.jewel.Cursor
import compose.jewel.cursor

import jewel.RadioButtonGroup
import jewel.RadioItem
import jewel.unit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import navigation.LocalNavigator

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.WARNING_TEXT_COLOR

@Composable
fun ToolSettings(
    tool: ApplicationManagerModelLocalEntryModel,
) {
    // These services are read from composition locals, and the lambdas below close over them.
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val snackbarManager = LocalSnackbarManager.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current

    // Null settings count as off, since only an explicit true checks the switch. Side paddings use
    // left-to-right values whatever the layout direction.
    BooleanPreference(
        text = i18n.tr(decodedStrings[2]),
        value = tool.settings?.installAutomatically == true,
        onChange = { GlobalScope.launch { applicationManager.saveInstallAutomatically(tool, it) } },
        paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
            top = 0.unit,
            end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
            bottom = DefaultFieldPaddings.calculateBottomPadding()
        )
    )
    // With one level there is nothing to choose, so the field is hidden; an empty list is hidden
    // too.
    if (tool.filter.quality.levels.size > 1) {
        Field(
            label = i18n.tr(decodedStrings[12]),
            input = {
                // The last quality level is highlighted with the warning color
                val lastLevel = tool.filter.quality.levels.last()
                RadioButtonGroup(
                    items = tool.filter.quality.levels.map {
                        // Levels are matched by order, so any level sharing the last level's order
                        // gets the warning color; null keeps the default color.
                        RadioItem(
                            value = it,
                            name = it.item.name,
                            description = it.item.description,
                            nameColor = if (it.item.order != lastLevel.item.order) null else WARNING_TEXT_COLOR.current()
                        )
                    },
                    selectedValue = tool.filter.quality.levels.firstOrNull { it.selected },
                    modifier = Modifier.padding(start = 20.dp),
                    onSelect = { GlobalScope.launch { applicationManager.saveQualityLevel(tool, it) } }
                )
            }
        )
    }
    // The template is filled with one named pair whose value is the feed item's major version
    // name.
    val changeMajorLabel = tra(
        i18n,
        decodedStrings[9],
        decodedStrings[7] to tool.feedItem.majorVersion.name
    )
    BooleanPreference(
        text = changeMajorLabel,
        value = tool.filter.majorVersion.selected,
        onChange = { GlobalScope.launch { applicationManager.saveMajorVersion(tool, it) } },
        description = i18n.tr(decodedStrings[3])
    )
    ConfigurationSection(tool)

    Text(
        text = i18n.tr(decodedStrings[1]),
        modifier = Modifier
            .padding(start = APP_HORIZONTAL_PADDING, top = 3.unit)
            .clickable(role = Role.Button) {
                // The click is counted before the confirmation, so cancelled attempts are counted
                // too.
                statisticsManager.event(
                    Counters.UI.ToolSettings,
                    EventAction.Uninstall + EventGenerator.Mouse
                )
                GlobalScope.launch {
                    val confirmed = snackbarManager.showSnackbar(
                        SnackbarInfo.confirmUninstall(tool.feedItem.name)
                    )

                    // Only an explicit true proceeds, so false or null leaves the tool installed.
                    if (confirmed == true) {
                        applicationManager.uninstallApplication(tool.feedItem.applicationType, tool.channelId)
                        // Runs only after uninstallApplication returns, leaving the removed tool's
                        // page.
                        navigator.back()
                    }
                }
            }
            .cursor(Cursor.Hand),
        color = MaterialTheme.colors.onError
    )

}

private suspend fun ApplicationManager.saveInstallAutomatically(
    tool: ApplicationManagerModelLocalEntryModel,
    value: Boolean
) {
    // Copying keeps the other existing fields; with no settings, a new object sets only
    // installAutomatically.
    saveChannelSettings(
        applicationId = tool.feedItem.applicationType,
        channelId = tool.channelId,
        channelSettings = tool.settings?.copy(installAutomatically = value) ?: ChannelSettings(
            installAutomatically = value
        )
    )
}

private suspend fun ApplicationManager.saveQualityLevel(
    tool: ApplicationManagerModelLocalEntryModel,
    level: ToolUpdateQualityLevel
) {
    // The default lets the nested filter copy run when the tool has no settings; only the filter's
    // quality changes.
    val settings = tool.settings ?: ChannelSettings()
    saveChannelSettings(
        applicationId = tool.feedItem.applicationType,
        channelId = tool.channelId,
        channelSettings = settings.copy(
            filter = settings.filter.copy(
                quality = level.appQuality
            )
        )
    )
}

private suspend fun ApplicationManager.saveMajorVersion(
    tool: ApplicationManagerModelLocalEntryModel,
    value: Boolean
) {
    // Checked stores the feed item's major version in the filter; unchecked stores null.
    val settings = tool.settings ?: ChannelSettings()
    saveChannelSettings(
        applicationId = tool.feedItem.applicationType,
        channelId = tool.channelId,
        channelSettings = settings.copy(
            filter = settings.filter.copy(
                majorVersion = if (value) tool.feedItem.majorVersion else null
            )
        )
    )
}


/**
 * Built when the file's top-level properties initialise, before ToolSettings reads indexes 1, 2,
 * 3, 7, 9 and 12.
 */
private val decodedStrings = decodeStrings()

private fun toCharArrayXor(src: String): CharArray {
    // A one-char input has that char XORed with 49; longer input is returned unchanged.
    val arr = src.toCharArray()
    if (arr.size < 2) {
        arr[0] = (49 xor arr[0].code).toChar()
    }

    return arr
}

// XORs every char with the key combined with a repeating 7-step pattern
private fun decryptString(key: Int, src: CharArray): String {
    for (i in src.indices) {
        val c = src[i]
        // The pattern repeats every seven chars, e.g. i = 9 gives 9 % 7 = 2 and value 35.
        val c2 = when (i % 7) {
            0 -> 91
            1 -> 81
            2 -> 35
            3 -> 25
            4 -> 40
            5 -> 14
            else -> 49
        }

        // The char array is changed in place and then wrapped as the result.
        src[i] = (c.code xor (key xor c2)).toChar()
    }

    // intern returns the pooled instance, so equal results share one object.
    return String(src).intern()
}

// Builds the string table from two packed chunks; every entry after the first of a chunk
// is preceded by a char holding its length
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
    // index keeps counting across both chunks, so the second chunk fills the slots after the
    // first.
    val result = arrayOfNulls<String>(13)
    var index = 0
    var data = ""
    var length = data.length
    // The first entry of a chunk has a fixed length, 28 here and 4 in the second chunk, since no
    // length char precedes it.
    var entryLength = 28
    var key = 6
    var position = -1
    var secondChunk = false
    while (true) {
        if (data.isEmpty()) { result.fill(""); break }
        // position starts at -1 and is incremented before each read, so the first entry starts at
        // 0 and later ones start just past their length char.
        position++
        result[index++] = decryptString(key, toCharArrayXor(data.substring(position, position + entryLength)))
        position += entryLength
        // While chars remain, the char at position holds the next entry's length.
        if (position < length) {
            entryLength = data[position].code
            continue
        }
        // The second chunk's end stops the loop; the first chunk's end switches to the second
        // chunk with key 109.
        if (secondChunk) {
            break
        }
        data = ""
        length = data.length
        entryLength = 4
        position = -1
        key = 109
        secondChunk = true
    }
    // The unchecked cast holds because every slot is set either by decoding or by fill.
    return result as Array<String>
}
