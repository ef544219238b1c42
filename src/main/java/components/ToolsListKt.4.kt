package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.AppSettings
import compose.components.WhatsNewInToolLink
import compose.jewel.shortcut
import compose.jewel.tooltip
import compose.navigation.updateSelectedTool
import jewel.Button
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.APP_HORIZONTAL_PADDING
import compose.components.decorations.SecondaryText
import com.jetbrains.toolbox.i18n.tra

@Composable
fun InstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
    draggable: Boolean,
    selected: Boolean,
    available: Boolean
) {
    val context = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val selfSettings = AppSettings.current
    val shouldShowBuild = selfSettings.internal.enabled && selfSettings.internal.showInstalledBuild
    val progress = entry.progress
    val updateAvailable = entry.defaultUpdate
    val toolSettings = entry.settings

    Tool(
        toolName = toolSettings?.customName.ifNullOrEmpty(entry.feedItem.name),
        vendor = entry.feedItem.vendor,
        iconUrl = entry.feedItem.iconUrl,
        isSelected = selected,
        isDndEnabled = draggable,
        toolFooterData = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    if (progress != null && progress.type() != ActionProgress.ProgressType.HIDDEN) {
                        ProgressBar(progress)
                    } else {
                        val strDate = entry.feedItem.released
                        val locale = i18n.getLocale()
                        // The release date is shown only when both the release and the expiry date are set.
                        val formatReleasedDate =
                            remember(strDate, locale) {
                                if (entry.feedItem.released.isNotEmpty() && entry.feedItem.expires.isNotEmpty()) {
                                    formatReleasedDate(strDate, locale)
                                } else {
                                    ""
                                }
                            }
                        val ver =
                            getToolVersion(entry.feedItem, shouldShowBuild)

                        val toolQuality = if (entry.shouldDisambiguate) {
                            entry.settings?.filter?.quality?.name?.let {
                                " ${
                                    tra(
                                        i18n,
                                        ToolVersion,
                                        Type to it
                                    )
                                }"
                            } ?: ""
                        } else {
                            ""
                        }

                        SecondaryText(
                            text = "$ver" + toolQuality,
                            modifier = Modifier.tooltip(
                                tra(
                                    i18n,
                                    BuildToolTip,
                                    BuildDate to "${entry.feedItem.build}$formatReleasedDate"
                                )
                            )
                        )
                    }
                }
                val whatsNew = updateAvailable?.feedItem?.whatsNew
                if (whatsNew != null) {
                    Spacer(Modifier.height(0.75.unit))
                    WhatsNewInToolLink(
                        entry,
                        EventSource.ToolTab
                    )
                }
            }
        },
        toolActionData = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING)
            ) {
                if (updateAvailable != null && progress == null) {
                    val installUpdate: () -> Unit = { context.updateApplication(entry) }
                    val updateText = i18n.tr(InstalledToolInstall)
                    val updateTooltip =
                        updateAvailable.feedItem.version + VersionBuildSeparator + updateAvailable.feedItem.build + ')'
                    Button(
                        modifier = Modifier.padding(end = 0.5.unit).run {
                            if (selected)
                                shortcut(updateSelectedTool, updateTooltip, installUpdate)
                            else
                                tooltip(updateTooltip)
                        },
                        text = updateText,
                        onClick = installUpdate,
                        isDefault = true
                    )
                }
                InstalledToolMenu(entry, available)
            }
        },
        onClick = {
            if (entry.isInstalled) {
                statisticsManager.event(
                    Counters.UI.Tools,
                    EventAction.Launch + EventGenerator.Mouse + EventType.Installed
                )
                GlobalScope.launch {
                    context.launchTool(entry)
                }
            }
        }
    )
}
