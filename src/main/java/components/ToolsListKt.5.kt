package components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ActionProgress.ProgressType
import com.jetbrains.toolbox.analytics.Counters.UI
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator.Mouse
import com.jetbrains.toolbox.analytics.EventSource.ToolTab
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.AppSettings
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.components.WhatsNewInToolLink
import compose.components.decorations.SecondaryText
import compose.jewel.tooltip
import jewel.Button
import jewel.DropdownItem
import jewel.Dropdown
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.APP_HORIZONTAL_PADDING

// Encoded string table of the tool description, decoded in two parts with different keys.
private val strings : Array<String> = run {
    fun toXorCharsA(s: String): CharArray {
        val str = s.toCharArray()
        if (str.size < 2) {
            str[0] = str[0].code.xor(57).toChar()
        }
        return str
    }
    fun decodeStringA(key: Int, str: CharArray): String {
        var index = 0
        while (true) {
            val length = str.size
            if (length <= index) {
                return String(str).intern()
            }
            val c = str[index]
            str[index] = (c.code.xor(key xor when (index % 7) {
                0 -> 103
                1 -> 55
                2 -> 8
                3 -> 37
                4 -> 60
                5 -> 90
                else -> 57
            })).toChar()
            index++
        }
    }
    val result = arrayOfNulls<String>(10)
    var s = ""
    var length = s.length
    var chunkLength = 5
    var key = 108
    var secondPart = false
    var count = 0
    var pos = -1
    if (length == 0) return@run Array(10) { "" }
    while (true) {
        pos++
        result[count++] = decodeStringA(key, toXorCharsA(s.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos < length) {
            chunkLength = s[pos].code
            continue
        }
        if (secondPart) {
            break
        }
        s = ""
        length = s.length
        chunkLength = '@'.code
        pos = -1
        key = 78
        secondPart = true
    }
    @Suppress("UNCHECKED_CAST")
    (result as Array<String>)
}

// Encoded string table of the tool actions, decoded in two parts with different keys.
private val actionStrings : Array<String> = run {
    fun toActionXorChars(s: String): CharArray {
        val str = s.toCharArray()
        if (str.size < 2) {
            str[0] = str[0].code.xor(125).toChar()
        }
        return str
    }
    fun decodeActionString(key: Int, str: CharArray): String {
        var index = 0
        while (true) {
            val length = str.size
            if (length <= index) {
                return String(str).intern()
            }
            val c = str[index]
            str[index] = (c.code.xor(key xor when (index % 7) {
                0 -> 40
                1 -> 53
                2 -> 47
                3 -> 116
                4 -> 93
                5 -> 48
                else -> 125
            })).toChar()
            index++
        }
    }
    val result = arrayOfNulls<String>(28)
    var s = ""
    var length = s.length
    var chunkLength = 31
    var key = 120
    var secondPart = false
    var count = 0
    var pos = -1
    if (length == 0) return@run Array(28) { "" }
    while (true) {
        pos++
        result[count++] = decodeActionString(key, toActionXorChars(s.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos < length) {
            chunkLength = s[pos].code
            continue
        }
        if (secondPart) {
            break
        }
        s = ""
        length = s.length
        chunkLength = 28
        pos = -1
        key = 13
        secondPart = true
    }
    @Suppress("UNCHECKED_CAST")
    (result as Array<String>)
}

@Composable
fun ManuallyInstalledTool(model: ApplicationManagerModelLocalEntryModel) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    val internal = AppSettings.current.internal

    val statisticsManager = LocalStatisticsManager.current

    val snackbarManager = LocalSnackbarManager.current
    val osIntegration = LocalOsIntegration.current
    val toolName = model.feedItem.name
    val progress = model.progress
    val defaultUpdate = model.defaultUpdate
    val isInstalled = model.isInstalled
    val promoteUninstall = model.promoteUninstall
    val canBeUninstalled = model.canBeUninstalled
    val versionWithBuild = internal.enabled && internal.showManuallyInstalledBuild
    Tool(
        toolName = toolName,
        toolIconUrl = model.feedItem.iconUrl,
        toolVendor = model.feedItem.vendor,
        onClick = {
            if (model.isInstalled) {
                GlobalScope.launch {
                    statisticsManager.sendEvent(
                        UI.InstalledToolsList,
                        Mouse + EventData.Selected.ToolTabOpened(false)
                    )
                    applicationManager.openLocalEntry(model.localTool)
                }
            }
        },
        descriptionFactory = {
            Column {
                Row {
                    if (progress != null && progress.type() != ProgressType.HIDDEN) {
                        ProgressBar(progress)
                    } else {
                        SecondaryText(
                            getToolVersion(model.feedItem, versionWithBuild),
                            Modifier.tooltip(
                                i18n.tra(
                                    strings[2],
                                    strings[0] to model.feedItem.build
                                )
                            )
                        )
                    }
                }
                if (defaultUpdate?.feedItem?.whatsNew != null) {
                    Spacer(Modifier.height(0.75.unit))
                    WhatsNewInToolLink(
                        model,
                        ToolTab
                    )
                }
            }
        },
        actionsFactory = {
            Row(
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (progress == null) {
                    if (defaultUpdate != null) {
                        Button(
                            label = i18n.tr(actionStrings[12]),
                            onClick = {
                                applicationManager.update(model)
                            },
                            modifier = Modifier.padding(end = 0.5.unit).tooltip("${defaultUpdate.feedItem.version}${actionStrings[18]}${defaultUpdate.feedItem.build})"),
                            isDefault = true
                        )
                    } else if (promoteUninstall) {
                        Button(
                            label = i18n.tr(actionStrings[2]),
                            onClick = {
                                applicationManager.uninstall(model, snackbarManager)
                            },
                            modifier = Modifier.padding(end = 0.5.unit),
                            isDestructive = true
                        )
                    }
                }
                if (isInstalled) {
                    val listItems = mutableListOf<DropdownItem>()
                    var labelText = i18n.tra(actionStrings[0], actionStrings[8] to toolName)
                    if (defaultUpdate != null) {
                        val updateTexts = i18n.tra(actionStrings[25], actionStrings[21] to actionStrings[3])
                        labelText = "$labelText $updateTexts"
                    }
                    if (promoteUninstall) {
                        val uninstallTexts = i18n.tra(actionStrings[19], actionStrings[24] to actionStrings[9])
                        labelText = "$labelText $uninstallTexts"
                    }
                    listItems.add(DropdownItem("", false) { SecondaryText(labelText) })
                    listItems.add(DropdownItem.delimiter)
                    if (!promoteUninstall && defaultUpdate != null) {
                        listItems.add(
                            DropdownItem(
                                i18n.tr(actionStrings[13]),
                                actionStrings[22],
                                progress == null
                            )
                        )
                    }
                    listItems.add(
                        DropdownItem(
                            i18n.tra(actionStrings[11], actionStrings[15] to osIntegration.fileManagerName),
                            actionStrings[16]
                        )
                    )
                    if (canBeUninstalled) {
                        if (!promoteUninstall) {
                            listItems.add(
                                DropdownItem(actionStrings[5], progress == null) {
                                    SecondaryText(i18n.tr(actionStrings[5]))
                                }
                            )
                        }
                    } else {
                        listItems.add(DropdownItem.delimiter)
                        listItems.add(
                            DropdownItem(
                                i18n.tra(actionStrings[10], actionStrings[24] to actionStrings[9], actionStrings[27] to toolName),
                                "",
                                false
                            )
                        )
                    }
                    val popupCounter = UI.InstalledToolsPopup
                    val eventData = Mouse + EventData.ManuallyInstalled(true)
                    val menuItems = listItems.toList()
                    val moreIndication = MoreIconHoverIndication()
                    Dropdown(
                        menuItems,
                        { key ->
                            statisticsManager.sendEvent(popupCounter, eventData)
                            when (key) {
                                actionStrings[22] -> applicationManager.update(model)
                                actionStrings[16] -> osIntegration.showInFileManager(model)
                                actionStrings[5] -> applicationManager.uninstall(model, snackbarManager)
                            }
                        },
                        { statisticsManager.sendEvent(popupCounter, eventData) },
                        { statisticsManager.sendEvent(popupCounter, eventData) },
                        indication = moreIndication
                    ) {
                        MoreIcon()
                    }
                }
            }
        }
    )
}
