package components

import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.LicenseState
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.AppSettings
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import jewel.Dropdown
import jewel.DropdownItem
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.Screen

// Encoded string table shared by this file
private lateinit var strings: Array<String>

// Encoded table of the menu action ids matched by the dropdown click handler
private val menuActions: Array<String> by lazy { decodeMenuActions() }

private fun decodeMenuActions(): Array<String> {
    val result = arrayOfNulls<String>(10)
    var count = 0
    var data = ""
    var length = data.length
    var chunkLength = 8
    var index = -1
    var key = 86
    var lastPart = false
    if (length == 0) return Array(10) { "" }
    while (true) {
        index++
        val chunk = data.substring(index, index + chunkLength)
        result[count++] = decodeMenuAction(key, toMenuActionChars(chunk))
        index += chunkLength
        if (index < length) {
            chunkLength = data[index].code
            continue
        }
        if (lastPart) {
            break
        }
        data = ""
        length = data.length
        chunkLength = 2
        index = -1
        key = 87
        lastPart = true
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun toMenuActionChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x72).toChar()
    }
    return chars
}

private fun decodeMenuAction(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 55
            1 -> 91
            2 -> 125
            3 -> 96
            4 -> 93
            5 -> 93
            else -> 114
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
private fun InstalledToolMenu(
    model: ApplicationManagerModelLocalEntryModel,
    available: Boolean,
) {
    val localApplicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    val selfSettings = AppSettings.current
    val internalSettings = selfSettings.internal
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val snackbarManager = LocalSnackbarManager.current
    val showBuildInfo = internalSettings.enabled && internalSettings.showInstalledBuild

    val isOperationInProgress = model.progress != null

    val items = ArrayList<DropdownItem>()

    if (model.settingsModel.resharper != null) {
        items.add(DropdownItem(i18n.tr(strings[67]), id = strings[25]))
    }
    items.add(DropdownItem(i18n.tr(strings[4]), id = strings[61], model.isInstalled))

    if (available) {
        items.add(DropdownItem(i18n.tr(strings[57]), id = strings[54]))
    }

    items.add(DropdownItem.delimiter)

    model.defaultUpdate?.let {
        if (model.license.status == LicenseState.EXPIRED || model.license.status == LicenseState.NO_LICENSE) {
            val text = i18n.tra(
                strings[6],
                strings[55] to getToolVersion(it.feedItem, showBuildInfo)
            )
            items.add(DropdownItem(text, id = strings[26], !isOperationInProgress))
        }

        val text = i18n.tra(
            strings[52],
            strings[21] to getToolVersion(it.feedItem, showBuildInfo)
        )
        items.add(DropdownItem(text, id = strings[1], !isOperationInProgress))
    }

    model.installRollback?.let {
        val text = i18n.tra(
            strings[46],
            strings[21] to getToolVersion(it.feedItem, showBuildInfo)
        )
        items.add(DropdownItem(text, id = strings[39], !isOperationInProgress))
    }

    model.downgrade?.let {
        val text = i18n.tra(
            strings[35],
            strings[21] to getToolVersion(it, showBuildInfo)
        )
        items.add(DropdownItem(text, id = strings[18], !isOperationInProgress))
    }

    model.skippedUpdate?.let {
        val text = i18n.tra(
            strings[32],
            strings[21] to getToolVersion(it.feedItem, showBuildInfo)
        )
        items.add(DropdownItem(text, id = strings[40], !isOperationInProgress))
    }

    items.add(
        DropdownItem(strings[45], !isOperationInProgress) {
            CompositionLocalProvider(
                LocalContentColor provides MaterialTheme.colors.onError
            ) {
                Text(
                    text = i18n.tr(strings[45])
                )
            }
        }
    )

    val event = Counters.UI.InstalledToolsPopup
    val eventData = EventGenerator.Mouse + EventData.ManuallyInstalled(false)

    Dropdown(
        items,
        onClick = { item ->
            when (item) {
                menuActions[6] -> {
                    statisticsManager.event(Counters.UI.ToolSettings, EventAction.Open + EventGenerator.Mouse)
                    navigator.navigate(
                        Screen.InstalledToolSettings(
                            ApplicationIdAndChannel(model.feedItem.applicationType, model.channelId)
                        )
                    )
                }

                menuActions[9] -> {
                    navigator.navigate(Screen.ToolVersions(model.feedItem.applicationType, model.feedItem.name))
                }

                menuActions[1] -> {
                    GlobalScope.launch {
                        localApplicationManager.updatePluginInfo()
                        localApplicationManager.launchUpdateApplication(
                            model.feedItem.applicationType
                        )
                    }
                }

                menuActions[4] -> {
                    GlobalScope.launch {
                        localApplicationManager.startSkippingVersion(
                            ApplicationIdAndChannel(model.feedItem.applicationType, model.channelId),
                            model.feedItem.version
                        )
                    }
                }

                menuActions[3] -> {
                    GlobalScope.launch {
                        localApplicationManager.launchDowngradeApplication(
                            model.feedItem.applicationType,
                            model.feedItem.version
                        )
                    }
                }

                menuActions[0] -> {
                    GlobalScope.launch {
                        localApplicationManager.stopSkippingVersions(
                            ApplicationIdAndChannel(model.feedItem.applicationType, model.channelId)
                        )
                    }
                }

                menuActions[2] -> {
                    GlobalScope.launch {
                        localApplicationManager.launchUpdateApplication(
                            model.feedItem.applicationType
                        )
                    }
                }

                menuActions[7] -> {
                    GlobalScope.launch {
                        localApplicationManager.launchApplyRules(
                            model.feedItem.applicationType,
                            model.feedItem.version
                        )
                    }
                }

                menuActions[5] -> {
                    confirmAndUninstall(snackbarManager, localApplicationManager, model)
                }
            }

            val itemEventDescription = SelectedItem.mapValueToEventData(item)
            if (itemEventDescription != null) {
                statisticsManager.event(
                    event,
                    eventData + EventAction.Action + itemEventDescription
                )
            }
        },
        onCloseListener = { statisticsManager.event(event, eventData + EventAction.Close) },
        onOpenListener = { statisticsManager.event(event, eventData + EventAction.Open) },
        indication = MoreIconHoverIndication(),
    ) {
        MoreIcon()
    }
}
