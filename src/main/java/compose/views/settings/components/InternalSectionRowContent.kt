/*
 * Builds the internal settings row: a vertical stack with an event-log link and a What's new
 * button side by side, then a send-statistics link and a Kitchen sink link, separated by one-unit
 * spacers. Most labels come from a string table that is decoded once at class load from chunked,
 * XOR-masked data. Click handlers are action objects built from the injected managers and
 * navigator.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.LinkButton
import navigation.Screen
import compose.navigation.Navigator
import jewel.Button
import jewel.getUnit
import org.xnap.commons.i18n.I18n

// Encoded string table, decoded once when the file class is loaded.
private val strings: Array<String> = decodeStringTable()

/**
 * Walks the data chunk by chunk, decoding each chunk into the next table slot, then repeats once
 * over a second part that uses its own key and first chunk length.
 */
@Suppress("UNCHECKED_CAST")
private fun decodeStringTable(): Array<String> {
    val table = arrayOfNulls<String>(16)
    var count = 0
    var data = ""
    var length = data.length
    var chunkLength = '8'.code
    var position = -1
    var key = 66
    var lastPart = false
    while (true) {
        if (data.isEmpty()) { table.fill(""); break }
        // Skips the length character that precedes each chunk; starting at -1 makes the first
        // chunk begin at 0.
        position++
        val chunk = data.substring(position, position + chunkLength)
        table[count++] = decodeString(key, prepareChars(chunk))
        position += chunkLength
        if (position < length) {
            // The character after each chunk holds the length of the next one.
            chunkLength = data[position].code
            continue
        }
        // The lastPart flag limits the loop to exactly two parts.
        if (lastPart) break
        data = ""
        length = data.length
        chunkLength = '"'.code
        position = -1
        key = 83
        lastPart = true
    }
    // The unchecked cast relies on every one of the sixteen slots having been written.
    return table as Array<String>
}

private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    // Chunks shorter than two characters get an extra XOR with 0x44 on their only character.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x44).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles every seven positions, so index 9 uses mask 25, and with key 66 that
        // character is XORed with 66 xor 25 = 91.
        val mask = when (index % 7) {
            0 -> 56
            1 -> 2
            2 -> 25
            3 -> 100
            4 -> 29
            5 -> 51
            else -> 68
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal class InternalSectionRowContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
    private val snackbarManager: SnackbarManager,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Weight 1 gives this row the leftover width, which pushes the button to the
                // trailing edge; both rows align by baseline.
                Row(
                    modifier = Modifier.weight(1f).alignByBaseline(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    LinkButton(
                        text = i18n.tr(strings[7]),
                        onClick = OpenEventLogAction(statisticsManager)
                    )
                }
                Row(
                    modifier = Modifier.alignByBaseline(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // This label is not passed through i18n, unlike the other table strings.
                    Button(
                        text = strings[15],
                        onClick = OpenWhatsNewAction(navigator),
                    )
                }
            }
            Spacer(Modifier.height(1.getUnit()))
            LinkButton(
                text = i18n.tr(strings[1]),
                onClick = SendStatisticsAction(statisticsManager, snackbarManager)
            )
            Spacer(Modifier.height(1.getUnit()))
            LinkButton(text = "Kitchen sink", onClick = { navigator.navigate(Screen.KitchenSink) })
        }
    }
}
