/*
 * Renders the Tools settings section as a collapsible form. Its rows read from AppSettings and
 * write back through handlers, or through coroutines that call the settings manager's
 * updateSettings. Each label comes by index from one of two string tables, which are built once
 * through unpackSegment plus a per-object XOR decode and then passed to i18n.tr. The shell-script
 * path row appears only while shell scripts are enabled, and the Dock restart row only on macOS.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSShellLaunchersPathResolver
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import compose.AppSettings
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.PathInput
import compose.views.settings.relocateOnInit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Composable
fun ToolsSection(expanded: Boolean = false, revealOnInit: Boolean = false, onClick: () -> Unit) {
    val settings = AppSettings.current
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current
    val s = ToolsSectionStrings.strings
    CollapsibleSection(
        title = i18n.tr(s[1]),
        expanded = expanded,
        onClick = onClick,
        modifier =
        if (revealOnInit) {
            Modifier.relocateOnInit()
        } else {
            Modifier
        }
    ) {
        val application = LocalApplicationManager.current
        val ls = ToolsSectionLabels.strings

        BooleanPreference(
            text = i18n.tr(ls[10]),
            value = settings.tools.updateAllAutomatically,
            onChange = ToolsUpdateAllAutomaticallyHandler(settingsManager)
        )

        val appLocalDataLocation = StandardPaths.getAppLocalDataLocation()
        PathInput(
            label = i18n.tr(ls[14]),
            description = i18n.tr(ls[0]),
            path = settings.install_location?.ifEmpty { appLocalDataLocation } ?: appLocalDataLocation,
            onValueChange = ToolsInstallLocationHandler(application),
            filePickerLabel = i18n.tr(ls[1])
        )

        BooleanPreference(
            text = i18n.tr(ls[12]),
            value = settings.channelHistory <= 1,
            onChange = ChannelHistoryHandler(settingsManager),
            description = { with(ToolsSectionColumnContent(settings, i18n, application)) { invoke() } }
        )

        if (OS.isMac()) {
            BooleanPreference(
                text = i18n.tr(ls[11]),
                description = i18n.tr(ls[18]),
                value = settings.tools.restartDockWhenUpdated,
                onChange = { GlobalScope.launch { settingsManager.updateSettings(ToolsSectionRestartSetter(it)) } }
            )
        }

        BooleanPreference(
            text = i18n.tr(ls[5]),
            value = settings.shellScripts.enabled,
            onChange = { GlobalScope.launch { settingsManager.updateSettings { updated -> updated.shellScripts.enabled = it } } }
        )

        if (settings.shellScripts.enabled) {
            // orEmpty turns a null resolver result into an empty default path.
            val defaultShellLocation = OSShellLaunchersPathResolver().resolveShellLinksTargetFolder().orEmpty()

            PathInput(
                label = i18n.tr(ls[9]),
                description = i18n.tr(ls[17]),
                path = settings.shellScripts.location?.ifEmpty { defaultShellLocation } ?: defaultShellLocation,
                onValueChange = { GlobalScope.launch { settingsManager.updateSettings { updated -> updated.shellScripts.location = it } } },
                filePickerLabel = i18n.tr(ls[1]),
                placeholder = i18n.tr(ls[3])
            )
        }
    }
}

// Packed string tables: every chunk after the first is prefixed by its length, and each chunk is XOR-encoded.
private fun unpackSegment(
    packed: String,
    firstLength: Char,
    decode: (String) -> String,
    into: Array<String?>,
    start: Int
): Int {
    // count is the next free slot in into; the first chunk has no length prefix, so its length
    // comes from firstLength.
    var count = start
    var index = 0
    var length = firstLength.code
    // Fills every slot from count onward and returns into.size, leaving no slots for a later call.
    if (packed.isEmpty()) { into.fill("", count); return into.size }
    while (true) {
        into[count++] = decode(packed.substring(index, index + length))
        index += length
        if (index >= packed.length) return count
        length = packed[index].code
        index++
    }
}

private object ToolsSectionStrings {
    private val masks = intArrayOf(9, 60, 81, 104, 59, 5, 85)

    /**
     * Built once, when the object is first accessed. The two calls fill consecutive slots, each
     * with its own decode key, and the cast assumes every slot was filled.
     */
    val strings: Array<String> = run {
        val table = arrayOfNulls<String>(6)
        val next = unpackSegment("", '\u0007', { decode(14, it) }, table, 0)
        unpackSegment("", '\u000b', { decode(115, it) }, table, next)
        @Suppress("UNCHECKED_CAST")
        table as Array<String>
    }

    /**
     * Each char is XORed with key xor masks[i % 7], so the mask repeats every seven chars. A
     * one-char chunk gets an extra XOR first, and results are interned.
     */
    private fun decode(key: Int, chunk: String): String {
        val chars = chunk.toCharArray()
        if (chars.size < 2) chars[0] = (chars[0].code xor 0x55).toChar()
        for (i in chars.indices) {
            chars[i] = (chars[i].code xor (key xor masks[i % 7])).toChar()
        }
        return String(chars).intern()
    }
}

private object ToolsSectionLabels {
    private val masks = intArrayOf(64, 9, 88, 98, 110, 47, 47)

    val strings: Array<String> = run {
        val table = arrayOfNulls<String>(19)
        val next = unpackSegment("", '\u0016', { decode(13, it) }, table, 0)
        unpackSegment("", '\u0016', { decode(86, it) }, table, next)
        @Suppress("UNCHECKED_CAST")
        table as Array<String>
    }

    /**
     * Same scheme as the other decode, but with this object's masks and its own one-char constant.
     */
    private fun decode(key: Int, chunk: String): String {
        val chars = chunk.toCharArray()
        if (chars.size < 2) chars[0] = (chars[0].code xor 0x2f).toChar()
        for (i in chars.indices) {
            chars[i] = (chars[i].code xor (key xor masks[i % 7])).toChar()
        }
        return String(chars).intern()
    }
}
