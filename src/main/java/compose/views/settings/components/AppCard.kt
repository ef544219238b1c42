/*
 * Builds the app's card in settings. It has a title from a string table, the current version from
 * updates.current, an optional image icon, a button that opens the log file, and a what's-new link
 * when an update with notes is available. Three string tables are built when the file loads. Each
 * is decoded by decodeBlob with its own key, mask and seven-entry table, then padded with "" to a
 * minimum size so the fixed indexes used below stay in range.
 */
package compose.views.settings.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra

import compose.components.layout.CARD_ICON_SIZE
import compose.components.layout.Card

import jewel.Button

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private val APP_CARD_TABLE = intArrayOf(121, 49, 34, 46, 118, 124, 80)
private val ICON_TABLE = intArrayOf(59, 31, 31, 104, 24, 78, 71)
private val LOG_BUTTON_TABLE = intArrayOf(84, 104, 103, 4, 21, 81, 57)

/**
 * Both blobs append to one list in order, so the second blob's entries come after the first's.
 * Padding to 3 keeps appCardStrings[2] in range even if fewer entries decode.
 */
private val appCardStrings: Array<String> = mutableListOf<String>().apply {
    decodeBlob("", 28, 121, 0x50, APP_CARD_TABLE, this)
    decodeBlob("", 10, 6, 0x50, APP_CARD_TABLE, this)
    while (size < 3) add("")
}.toTypedArray()

private val iconStrings: Array<String> = mutableListOf<String>().apply {
    decodeBlob("", 16, 119, 0x47, ICON_TABLE, this)
    decodeBlob("", 7, 13, 0x47, ICON_TABLE, this)
    while (size < 4) add("")
}.toTypedArray()

private val logButtonStrings: Array<String> = mutableListOf<String>().apply {
    decodeBlob("", 26, 67, 0x39, LOG_BUTTON_TABLE, this)
    while (size < 2) add("")
}.toTypedArray()

/**
 * Splits a blob whose segments are each preceded by a length character
 * (the first length is given) and decodes every segment into [out].
 */
private fun decodeBlob(blob: String, firstLength: Int, key: Int, mask: Int, table: IntArray, out: MutableList<String>) {
    // The length character comes after each segment, and index++ skips it. With firstLength 28,
    // the first segment is [0, 28), the next length is read at 28, and the next segment starts at
    // 29.
    var length = firstLength
    var index = 0
    // An empty blob adds nothing, leaving the caller's padding loop to fill the table.
    if (blob.isEmpty()) return
    while (true) {
        val segment = blob.substring(index, index + length)
        out += decodeString(key, segment, mask, table)
        index += length
        if (index >= blob.length) {
            break
        }
        length = blob[index].code
        index++
    }
}

/** XORs each character with the key and the table entry for its position. */
private fun decodeString(key: Int, segment: String, mask: Int, table: IntArray): String {
    val chars = segment.toCharArray()
    // A one-character segment is XORed with mask first. Then every character is XORed with key
    // combined with table[index % 7], so index 7 reuses table[0].
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor table[index % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable
fun AppCard(updates: UpdateInfo) {
    val osIntegration = LocalOsIntegration.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    Card(
        appCardStrings[2],
        updates.current,
        icon = iconStrings[1].takeIf { it.isNotEmpty() }?.let { path -> @Composable {
            Image(
                painterResource(path),
                i18n.tra(iconStrings[0], iconStrings[2] to iconStrings[3]),
                Modifier.size(CARD_ICON_SIZE, Dp.Unspecified)
            )
        } },
        action = {
            Button(i18n.tr(logButtonStrings[1]), {
                // Runs on GlobalScope, so opening the log file does not depend on the card staying
                // in the composition.
                GlobalScope.launch {
                    osIntegration.openLogFile()
                }
            })
        },
        links = {
            if (updates.updateAvailable && updates.whats_new != null) {
                WhatsNewInAppLink(updates)
            }
        }
    )
}
