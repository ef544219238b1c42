/*
 * A field that records a keyboard combination instead of typed text. The committed value comes
 * from the caller, while tempValueState holds what the field currently shows and is reset whenever
 * value changes. Key events are read as AWT events and turned into text by convertToShortcut. They
 * are passed to onValueChange only for events that carry a character and differ from value.
 * Focusing clears the display so a new combination can be entered, and a clear link is shown while
 * the display is not empty.
 */
package compose.components.form

import androidx.compose.animation.animateContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalI18n

import jewel.LinkButton
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween

import java.awt.event.KeyEvent

import jewel.Input

@Composable
fun HotkeyInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    isErrorValue: Boolean = false
) {
    val i18n = LocalI18n.current
    // Keyed on value, so a new committed value from the caller replaces whatever was being
    // entered.
    val tempValueState = remember(value) { mutableStateOf(value) }
    Field(
        modifier = Modifier.animateContentSize(defaultTween()),
        description = {
            FadeInOut(
                visible = tempValueState.value.isNotEmpty()
            ) {
                DescriptionEntry {
                    // Clearing commits the empty string to the caller and empties the display at
                    // once, without waiting for value to come back.
                    LinkButton(
                        text = i18n.tr(clearLinkStrings[0]),
                        onClick = {
                            onValueChange("")
                            tempValueState.value = ""
                        }
                    )
                }
            }
        },
        input = {
            val shortcut = beautifyShortcut(tempValueState.value)
            Input(
                value = shortcut,
                readOnly = readOnly,
                modifier = Modifier
                    .onPreviewKeyEvent { keyEvent ->
                        val nativeKeyEvent = keyEvent.awtEventOrNull ?: return@onPreviewKeyEvent true
                        // Only press and release events are processed. Events without an AWT
                        // event, and all other events, are still consumed by the handler.
                        if (nativeKeyEvent.id == KeyEvent.KEY_PRESSED || nativeKeyEvent.id == KeyEvent.KEY_RELEASED) {
                            var pressedShortcut = nativeKeyEvent.convertToShortcut()
                            // Releasing every key yields an empty shortcut, so falling back to
                            // value keeps the last committed combination on screen instead of
                            // blanking it.
                            if (nativeKeyEvent.id == KeyEvent.KEY_RELEASED && pressedShortcut.isEmpty()) {
                                pressedShortcut = value
                            }
                            tempValueState.value = pressedShortcut
                            // A modifier-only press has CHAR_UNDEFINED as keyChar, so it is
                            // displayed but never committed. For example, holding Shift shows only
                            // the part added for Shift, and a letter pressed with it commits the
                            // whole combination.
                            if (nativeKeyEvent.keyChar != KeyEvent.CHAR_UNDEFINED && value != tempValueState.value) {
                                onValueChange(tempValueState.value)
                            }
                        }
                        // Returning true consumes the event, so the underlying input never inserts
                        // the typed characters itself.
                        true
                    }.onKeyEvent {
                        true
                    }
                    .onFocusChanged {
                        if (it.hasFocus) {
                            // Gaining focus blanks the display so that the next combination starts
                            // fresh.
                            tempValueState.value = ""
                        }
                        // Losing focus with nothing entered restores the committed value.
                        if (!it.hasFocus && tempValueState.value == "") {
                            tempValueState.value = value
                        }
                    }
                    .then(modifier),
                enabled = enabled,
                label = label,
                isError = isErrorValue
            )
        }
    )
}

// Text of this file is kept encoded and unpacked when the file class loads.
private val strings: List<String> = ArrayList<String>(24).also {
    val cycle = intArrayOf(105, 122, 86, 63, 86, 28, 46)
    // Both calls append to the same list, so the indexes used below run across the first call's
    // chunks and then the second's.
    unpackStrings("", 6, 62, 0x2e, cycle, it)
    unpackStrings("", 5, 13, 0x2e, cycle, it)
}

// Text of the clear link, unpacked on first use.
private val clearLinkStrings: List<String> by lazy {
    ArrayList<String>(4).also {
        val cycle = intArrayOf(122, 21, 6, 26, 54, 39, 44)
        // Same layout as strings, but built on first access rather than when the file class loads.
        unpackStrings("", 6, 84, 0x2c, cycle, it)
        unpackStrings("", 17, 75, 0x2c, cycle, it)
    }
}

/**
 * Splits [packed] into chunks, the first [firstLength] chars long and every further one
 * as long as the char code in front of it, and adds each chunk decoded with [key] to [into].
 */
private fun unpackStrings(
    packed: String,
    firstLength: Int,
    key: Int,
    singleCharMask: Int,
    cycle: IntArray,
    into: MutableList<String>
) {
    // With nothing to read, 24 empty entries are added so that later index lookups stay in range.
    if (packed.isEmpty()) return repeat(24) { into += "" }
    // Starts at -1 because each pass first steps over a length char, and the first chunk has none
    // in front of it.
    var position = -1
    var length = firstLength
    while (true) {
        position++
        val chars = packed.substring(position, position + length).toCharArray()
        if (chars.size < 2) {
            // A one-char chunk gets an extra xor with singleCharMask before the keyed xor.
            chars[0] = (chars[0].code xor singleCharMask).toChar()
        }
        for (index in chars.indices) {
            // Each char is xored with key xor cycle[index % 7]: the first char uses cycle[0], the
            // seventh uses cycle[6], and the eighth wraps back to cycle[0].
            chars[index] = (chars[index].code xor (key xor cycle[index % 7])).toChar()
        }
        into += String(chars).intern()
        // Example: with firstLength 6, chars 0 to 5 are read and position becomes 6. The length of
        // the next chunk is then read from packed[6], and the next pass starts reading at 7.
        position += length
        // The loop stops once position reaches the end, so packed must end exactly after a chunk;
        // a length that runs past the end makes substring throw.
        if (position >= packed.length) {
            break
        }
        length = packed[position].code
    }
}

/**
 * Builds the shortcut text by appending one label per held modifier, then one for the key, joined
 * without separators. The modifier order differs between macOS and other systems, and AltGraph is
 * checked only off macOS.
 */
fun KeyEvent.convertToShortcut(): String {
    val keyValues = mutableListOf<String>()
    if (OS.isMac()) {
        if (isControlDown) {
            keyValues += strings[12]
        }
        if (isAltDown) {
            keyValues += strings[1]
        }
        if (isShiftDown) {
            keyValues += strings[16]
        }
        if (isMetaDown) {
            keyValues += strings[21]
        }
    } else {
        if (isControlDown) {
            keyValues += strings[12]
        }
        if (isMetaDown) {
            keyValues += strings[21]
        }
        if (isShiftDown) {
            keyValues += strings[16]
        }
        if (isAltDown) {
            keyValues += strings[1]
        }
        if (isAltGraphDown) {
            keyValues += strings[8]
        }
    }
    // Only events with a real character add a key part; modifier-only events return just the
    // modifier labels, or an empty string when none are held.
    if (keyChar != KeyEvent.CHAR_UNDEFINED) {
        // keyCode is used rather than keyChar, so the key part does not depend on the char that
        // modifiers produce. Letters are upper-cased, Escape gets its own label, and any other key
        // is added as its raw keyCode char.
        val char = keyCode.toChar()
        if (char.isLetter()) {
            keyValues += char.uppercaseChar().toString()
        } else if (char == KeyEvent.VK_ESCAPE.toChar()) {
            keyValues += strings[7]
        } else {
            keyValues += char.toString()
        }
    }
    return keyValues.joinToString("")
}

/**
 * Changes only the displayed text, never the stored value: on macOS each label part is replaced in
 * turn, while empty input and other platforms pass through unchanged.
 */
@Composable
private fun beautifyShortcut(value: String) = when {
    value.isEmpty() -> value
    !OS.isMac() -> value
    else -> value
        .replace("", "")
        .replace(strings[18], "")
        .replace(strings[17], "")
        .replace(strings[6], "")
        .replace(strings[9], "")
        .replace(strings[15], "")
        .replace(strings[4], "")
        .replace(strings[20], "")
        .replace(strings[0], "")
        .replace(strings[5], "")
        .replace(strings[13], "")
        .replace(strings[11], "")
        .replace(strings[10], "")
}
