/*
 * Shows a clickable anchor that opens a Material dropdown menu of items. Each item is either a
 * divider or a row drawn by its own content lambda. The open flag lives in expandedState, which a
 * caller can pass in to open or close the menu from outside; every path that changes the flag also
 * calls onOpen or onClose. Choosing an enabled item closes the menu, calls onClose and then hands
 * the item's data to onItemClick. DropdownItem pairs a value with its content and enabled flag,
 * and the shared Delimiter instance marks divider positions.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import compose.components.decorations.hoverIndication
import compose.components.decorations.hoverable
import compose.jewel.Cursor
import compose.jewel.cursor

// Encoded string table, decoded once when the file's class is loaded.
private val strings: Array<String?> = arrayOfNulls<String>(18).also { table ->
    var count = 0
    var data = ""
    var key = 20
    var length = 6
    var offset = -1
    if (data.isEmpty()) return@also table.fill("")
    // The first entry has the fixed length set above. After each entry, the offset points at the
    // char that gives the next entry's length. When the first blob runs out, the loop switches to
    // a second blob with its own key and first length, and it stops after that blob.
    while (true) {
        offset++
        table[count++] = decodeString(key, prepareChars(data.substring(offset, offset + length)))
        offset += length
        if (offset < data.length) {
            // Each following entry is prefixed with its length.
            length = data[offset].code
        } else if (key == 20) {
            data = ""
            key = 107
            length = 8
            offset = -1
        } else {
            break
        }
    }
}

/**
 * Only a one-char chunk is changed here, by XOR with 0x69; longer chunks pass through unchanged.
 * The array is changed in place and returned.
 */
private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x69).toChar()
    }
    return chars
}

/**
 * XORs each char with key xor a mask chosen by index % 7, so the mask repeats every seven chars.
 * For example, index 9 uses mask 62 (9 % 7 = 2), and with key 20 that char is XORed with 20 xor 62
 * = 42. The result is interned, so equal entries share one String instance.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 8
            1 -> 62
            2 -> 62
            3 -> 126
            4 -> 68
            5 -> 34
            else -> 105
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
public fun <T> Dropdown(
    items: List<DropdownItem<T>>,
    onItemClick: (T) -> Unit,
    onOpen: () -> Unit = {},
    onClose: () -> Unit = {},
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    expandedState: MutableState<Boolean> = remember { mutableStateOf(value = false) },
    indication: Indication = ripple(bounded = false),
    hoverIndication: Boolean = true,
    anchor: @Composable () -> Unit,
) {
    // One interaction source feeds both the hover indication and the click ripple, so both react
    // to the same pointer events. remember keeps it across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        (if (hoverIndication) {
            Modifier.hoverIndication(
                interactionSource = interactionSource,
                enabled = enabled
            )
        } else {
            Modifier
        }).clickable(
            interactionSource = interactionSource,
            indication = indication,
            enabled = enabled,
            role = Role.Button,
            onClick = {
                expandedState.value = !expandedState.value
                if (expandedState.value) {
                    // The flag is flipped before this check, so the callback matches the new
                    // state. Opening calls onOpen, and a second click on the anchor closes the
                    // menu and calls onClose.
                    onOpen()
                } else {
                    onClose()
                }
            }
        ).cursor(
            cursor = Cursor.Hand,
            enabled = enabled
        ).testTag(strings[16]!!)
            .let {
                Row(
                    modifier = it,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // When the dropdown is disabled, the anchor is dimmed through
                    // LocalContentAlpha, so anchor content that reads the content alpha dims
                    // without any change of its own.
                    CompositionLocalProvider(
                        LocalContentAlpha provides if (enabled) ContentAlpha.high else ContentAlpha.disabled
                    ) {
                        anchor()
                    }
                }
            }

        // A click outside the menu, or another dismiss request, clears the flag and calls onClose.
        // The menu opens one unit below the anchor.
        DropdownMenu(
            expanded = expandedState.value,
            onDismissRequest = {
                expandedState.value = false
                onClose()
            },
            offset = DpOffset(
                x = 0.dp,
                y = 1.unit
            )
        ) {
            // Delimiter is matched by identity, so only the shared instance becomes a divider. Any
            // other item becomes a clickable row, even one whose data is null.
            items.map { item ->
                if (item === DropdownItem.Delimiter) {
                    TabRowDefaults.Divider(
                        modifier = Modifier.padding(vertical = 1.unit)
                    )
                } else {
                    // A disabled item still shows its row and dimmed content, but it ignores
                    // clicks and keeps the default cursor. The menu is closed and onClose runs
                    // before onItemClick, so the handler already sees the menu closed. Rows are at
                    // least 160 dp and at most 280 dp wide.
                    Row(
                        modifier = Modifier.hoverable(
                            enabled = item.enabled
                        ).cursor(
                            cursor = Cursor.Hand,
                            enabled = item.enabled
                        ).clickable(
                            enabled = item.enabled,
                            onClick = {
                                expandedState.value = false
                                onClose()
                                onItemClick(item.data)
                            }
                        ).fillMaxWidth()
                            .sizeIn(
                                minWidth = 160.dp,
                                minHeight = 4.unit,
                                maxWidth = 280.dp
                            ).padding(
                                PaddingValues(
                                    horizontal = 2.unit,
                                    vertical = 1.unit
                                )
                            ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CompositionLocalProvider(
                            LocalContentAlpha provides if (item.enabled) ContentAlpha.high else ContentAlpha.disabled,
                            LocalTextStyle provides MaterialTheme.typography.body1
                        ) {
                            // The content runs in this row's RowScope, with the body1 text style
                            // and an alpha set by the item's enabled flag.
                            item.content(this)
                        }
                    }
                }
            }
        }
    }
}

public fun <T> DropdownItem(
    text: String,
    data: T,
    enabled: Boolean = true
): DropdownItem<T> =
    DropdownItem<T>(
        data = data,
        enabled = enabled
    ) {
        Text(text = text)
    }

/**
 * The out variance lets a DropdownItem<Nothing>, such as Delimiter, sit in a list of items of any
 * type.
 */
class DropdownItem<out T>(
    val data: T,
    val enabled: Boolean = true,
    val content: @Composable RowScope.() -> Unit,
) {
    companion object {
        /** A divider row; compared by identity, its data is never read. */
        @Suppress("UNCHECKED_CAST")
        val Delimiter: DropdownItem<Nothing> = DropdownItem<Any?>(null, false) {} as DropdownItem<Nothing>
    }
}
