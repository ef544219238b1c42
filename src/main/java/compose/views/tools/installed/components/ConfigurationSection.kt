/*
 * Lays out the configuration fields of an installed tool, handing each part to a content class.
 * normalizeXmx converts -Xmx values to MiB.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.AppSettings
import compose.components.form.BooleanPreference
import compose.components.form.DescriptionEntry
import compose.components.form.Field

/** Name, install folder, memory and shell script of an installed tool channel. */
@Composable
fun ConfigurationSection(tool: ApplicationManagerModelLocalEntryModel) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val osIntegration = LocalOsIntegration.current
    val shellScriptEnabled = AppSettings.current.shellScripts.enabled

    Field { with(ConfigurationSectionInputContent(tool, i18n, applicationManager)) { invoke() } }
    // The path field pairs a copy button with a description, and shows a label followed by the
    // tool's path.
    Field(
        trailingAction = { CopyPathButtonContent(tool, i18n)() },
        description = { DescriptionColumnContent(i18n, osIntegration, tool)(this) },
    ) {
        PathLabelContent(i18n)(this)
        DisplayPathRowContent(tool)(this)
    }
    // The VM options field appears only for tools that carry IntelliJ settings. Its isValidXmx
    // state is remembered inside this branch and shared with the row content.
    tool.settingsModel.intellijSettings?.let { intellijSettings ->
        val isValidXmx = remember { mutableStateOf(true) }
        Field(description = { VmOptionsDescriptionContent(i18n, statisticsManager, applicationManager, tool, osIntegration)(this) }) {
            ConfigurationSectionRowContent(i18n, intellijSettings, isValidXmx, applicationManager, tool)(this)
        }
    }
    // With no channel settings the toggle shows as enabled; each change goes to a launcher built
    // for this tool on this composition.
    BooleanPreference(
        text = "",
        value = tool.settings?.enabled ?: true,
        onChange = SaveChannelSettingsLauncher(applicationManager, tool)::invoke,
        description = { DescriptionEntry { with(ConfigurationSectionLinkContent(shellScriptEnabled, i18n, statisticsManager)) { invoke() } } },
    )
}

/** The heap size of an -Xmx value ("750m", "2g", "2048") in MiB. */
internal fun normalizeXmx(xmx: String): Int {
    // Reads the leading digits after trimming; no digits, or a number too large for Int, gives 0.
    val size = xmx.trim().takeWhile { it.isDigit() }.toIntOrNull() ?: return 0
    // The unit is the last char. "2g" gives 2048, "750m" and "2048" keep their number, "512k"
    // gives 0 by integer division, and size * 1024 is plain Int arithmetic, so anything above
    // 2097151g wraps.
    return when (xmx.trim().lastOrNull()?.lowercaseChar()) {
        'g' -> size * 1024
        'k' -> size / 1024
        else -> size
    }
}
