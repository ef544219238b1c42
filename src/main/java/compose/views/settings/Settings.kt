/*
 * Builds the settings screen and the label table it shows. Settings reads the navigator,
 * statistics manager and i18n from composition locals and keeps the selected tab and two
 * section-expanded states across recomposition. It passes them to SettingsTabs and invokes the
 * result as the screen content, under a footer of labels and a link. When scrollToField is
 * ShellScripts or Proxy, the matching section starts expanded. The labels come from decodeLabels,
 * which runs once at file load through maskSingleChar and decodeLabel.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import components.layout.View

import compose.components.Link
import compose.components.POSITIONS

import jewel.unit

import navigation.LocalNavigator

// Encoded string table, decoded once when the file is first used
private val labels: Array<String> = decodeLabels()

/**
 * Walks the encoded text in chunks whose length is read from the character just before each chunk,
 * decoding each chunk into the next of the 14 slots. The loop makes at most two passes, each with
 * its own text and key. On an empty encoded text every slot is filled and the loop ends.
 */
@Suppress("UNCHECKED_CAST")
private fun decodeLabels(): Array<String> {
    val result = arrayOfNulls<String>(14)
    var index = 0
    var encoded = ""
    var length = "".length
    var chunk = '\u001b'.code
    var offset = -1
    var key = 44
    var lastPart = false
    while (true) {
        if (encoded.isEmpty()) { result.fill(""); break }
        // Skips the length character; starting offset at -1 makes the first chunk begin at 0 with
        // the initial chunk length.
        offset++
        val part = encoded.substring(offset, offset + chunk)
        result[index++] = decodeLabel(key, maskSingleChar(part))
        offset += chunk
        if (offset < length) {
            chunk = encoded[offset].code
            continue
        }
        // lastPart limits the loop to two passes; the second pass resets text, chunk length,
        // offset and key.
        if (lastPart) break
        encoded = ""
        length = "".length
        chunk = '@'.code
        offset = -1
        key = 63
        lastPart = true
    }
    // The unchecked cast relies on every slot having been assigned, either by decoding or by fill.
    return result as Array<String>
}

/**
 * Only chunks with fewer than two characters get an extra XOR with 0xf; longer chunks pass through
 * unchanged.
 */
private fun maskSingleChar(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xf).toChar()
    }
    return chars
}

/**
 * XORs each character with key XOR a mask picked by position mod 7, so masks repeat every seven
 * characters: position 8 uses the same mask as position 1, which is 20. The result is interned.
 */
private fun decodeLabel(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 88
            1 -> 20
            2 -> 64
            3 -> 118
            4 -> 81
            5 -> 46
            else -> 15
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun Settings(updates: UpdateInfo, scrollToField: Fields? = null) {
    // Held with remember, not rememberSaveable, so it is not restored from saved state.
    val initializedFromTrayMenu = remember { mutableStateOf(scrollToField != null) }
    val settingsSelectedTab = rememberSaveable(init = SettingsSelectedTab)
    val initialExpandedToolState =
        initExpandedDependingOnExpandCondition(scrollToField == Fields.ShellScripts)
    val initialExpandedNetworkState =
        initExpandedDependingOnExpandCondition(scrollToField == Fields.Proxy)
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    // The footer shows only while the right tab is selected; the content area is not scrollable
    // itself.
    View(
        footerVisible = settingsSelectedTab.value == POSITIONS.RIGHT,
        footerContent = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The trailing space separates the translated label from the link text that
                    // follows.
                    Text(text = i18n.tr(labels[8]) + " ", style = MaterialTheme.typography.body2)
                    Link(
                        text = i18n.tr(labels[2]),
                        onClick = OpenThirdPartySoftwareAction(statisticsManager, navigator),
                        textStyle = MaterialTheme.typography.body2,
                    )
                }
                Row(
                    modifier = Modifier.padding(top = 0.5.unit),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Shown as stored, without passing through i18n.tr.
                    Text(text = labels[11], style = MaterialTheme.typography.body2)
                }
            }
        },
        contentPaddings = PaddingValues(0.unit),
        contentScrollable = false,
        content = {
            SettingsTabs(
                i18n,
                initializedFromTrayMenu,
                settingsSelectedTab,
                updates,
                initialExpandedToolState,
                scrollToField == Fields.ShellScripts,
                initialExpandedNetworkState,
                scrollToField == Fields.Proxy,
                statisticsManager
            )()
        }
    )
}

/**
 * A true condition always starts expanded on a fresh composition and ignores any saved value;
 * otherwise a saveable false default is used and restored.
 */
@Composable
private fun initExpandedDependingOnExpandCondition(condition: Boolean): MutableState<Boolean> =
    if (condition) remember { mutableStateOf(true) } else rememberSaveable { mutableStateOf(false) }

/**
 * composed gives each use site its own instance, built by RelocateOnInitModifier.
 */
fun Modifier.relocateOnInit(): Modifier = composed { RelocateOnInitModifier.relocateOnInit(Modifier) }
