/*
 * Builds the internal settings section: a collapsible group whose expansion is reported as a
 * statistics event, holding a graphics API field, three boolean toggles bound to settings and a
 * final row of extra content. Visible labels come from two string arrays that are decoded once
 * when first used and then passed through i18n translation. The toggles read their current values
 * from AppSettings and hand changes to handler objects built around the settings manager.
 * getAvailableGraphicsApi lists the graphics backends offered on the current OS.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.AppSettings
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings
import jewel.getUnit
import navigation.LocalNavigator

/** Decodes one entry of an encoded string table. */
private fun decodeString(data: String, key: Int, shortKey: Int, mask: IntArray): String {
    val chars = data.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor shortKey).toChar()
    }
    for (index in chars.indices) {
        // Each character is XORed with key XOR mask[index % 7], so the mask repeats every seven
        // characters; index 8, for example, uses mask[1].
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    // Interning returns the canonical instance, so equal decoded entries share one String object.
    return String(chars).intern()
}

/**
 * Splits [data] into chunks, the first one [firstLength] long and every further one prefixed by its length,
 * and adds each decoded chunk to [into].
 */
private fun decodeChunks(
    data: String,
    firstLength: Int,
    key: Int,
    shortKey: Int,
    mask: IntArray,
    into: MutableList<String>
) {
    // After the first chunk, the character at the current position holds the length of the next
    // chunk. For example, with firstLength 3 and data of length 3, one chunk is decoded, index
    // reaches 3 and the loop ends.
    var length = firstLength
    var index = 0
    // An empty input adds no entries.
    if (data.isEmpty()) return
    while (true) {
        into += decodeString(data.substring(index, index + length), key, shortKey, mask)
        index += length
        if (index >= data.length) return
        length = data[index].code
        index++
    }
}

private val strings: Array<String> = mutableListOf<String>().apply {
    decodeChunks("", 28, 22, 0xc, intArrayOf(76, 62, 9, 99, 65, 59, 12), this)
    decodeChunks("", 18, 15, 0xc, intArrayOf(76, 62, 9, 99, 65, 59, 12), this)
    // Padding guarantees that index 1, read by InternalSection, is in range however many chunks
    // were decoded.
    while (size < 2) add("")
}.toTypedArray()

private object ContentStrings {
    val strings: Array<String> = mutableListOf<String>().apply {
        decodeChunks("", 24, 37, 0x24, intArrayOf(12, 81, 15, 81, 119, 81, 36), this)
        decodeChunks("", 11, 127, 0x24, intArrayOf(12, 81, 15, 81, 119, 81, 36), this)
        // Padding to six entries keeps indexes 1, 4 and 5, read by InternalSection, in range.
        while (size < 6) add("")
    }.toTypedArray()
}

@Composable
fun InternalSection() {
    val settings = AppSettings.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val snackbarManager = LocalSnackbarManager.current

    // The expand tag is combined with the expand action and the Internal section into one event
    // under the SelfSettings counter.
    CollapsibleSection(i18n.tr(strings[1]),
        onExpand = { tag ->
            statisticsManager.event(Counters.UI.SelfSettings,
                EventAction.ExpandSection + tag + EventSection.Internal)
        }
    ) {

        // Start, top and end paddings come from the defaults resolved for left-to-right layout;
        // only the bottom padding is replaced.
        Field(
            paddings = PaddingValues(
                start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = DefaultFieldPaddings.calculateTopPadding(),
                end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = getUnit(1)
            ),
            input = {
                LabelContent(i18n)
                GraphicsApiSelectorContent(
                settings,
                settingsManager
            ) }
        )

        BooleanPreference(
            text = i18n.tr(ContentStrings.strings[5]),
            value = settings.ui.windowMode,
            onChange = WindowModeChangeHandler(settingsManager)
        )

        BooleanPreference(
            text = i18n.tr(ContentStrings.strings[4]),
            value = settings.internal.showInstalledBuild,
            onChange = ShowInstalledBuildToggle(settingsManager)
        )

        BooleanPreference(
            text = i18n.tr(ContentStrings.strings[1]),
            value = settings.internal.showManuallyInstalledBuild,
            onChange = ShowManuallyInstalledBuildToggle(settingsManager)
        )

        Field {
            InternalSectionRowContent(
                i18n,
                statisticsManager,
                navigator,
                snackbarManager
            )(this)
        }
    }
}

fun getAvailableGraphicsApi(): List<GraphicsApi> {

    // Default is always listed first. On macOS the result is [Default, Metal, Software]; elsewhere
    // it is [Default, OpenGL, Software].
    val apis = mutableListOf(GraphicsApi.Default)

    if (OS.isMac()) {
        apis.add(GraphicsApi.Metal)
    } else {
        apis.add(GraphicsApi.OpenGL)
    }
    apis.add(GraphicsApi.Software)

    return apis.toList()
}
