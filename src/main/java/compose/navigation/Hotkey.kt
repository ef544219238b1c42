/*
 * Describes a keyboard shortcut as a list of AWT modifier key codes plus one AWT key code, renders
 * it as text, and tests Compose key events against it. matches builds the set of modifiers held in
 * the event and requires it to equal the stored modifiers exactly, with the key compared by native
 * key code. Equality and hashing ignore aliases and modifier order.
 */
package compose.navigation

import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode

import com.jetbrains.toolbox.OS

import java.awt.event.KeyEvent

/**
 * Hotkey representation
 */
class Hotkey(
    private val modifiers: List<Int>,
    private val key: Int,
    val aliases: List<Hotkey> = emptyList()
) {
    companion object {
        /**
         * A lone space key with no modifiers renders as an empty string; otherwise each modifier's
         * AWT key text is followed by the key's text, joined with no separator.
         */
        fun stringify(modifiers: List<Int> = emptyList(), key: Int): String {
            if (modifiers.isEmpty() && key == KeyEvent.VK_SPACE) {
                return ""
            } else {
                val keyStrings = modifiers.map { KeyEvent.getKeyText(it) } as MutableList<String>
                keyStrings.add(KeyEvent.getKeyText(key))
                return keyStrings.joinToString(separator = if (OS.isMac()) "" else "")
            }
        }

    }


    constructor(key: Int) : this(emptyList(), key)

    constructor(modifier: Int, key: Int, aliases: List<Hotkey> = emptyList()) : this(
        listOf(
            modifier
        ), key, aliases
    )


    override fun toString(): String {
        return stringify(modifiers, key)
    }


    fun matches(event: androidx.compose.ui.input.key.KeyEvent): Boolean {



        // AWT key codes of the modifiers currently held down
        val modifierKeyCodes: MutableList<Int> = mutableListOf()
        if (event.isAltPressed)
            modifierKeyCodes += KeyEvent.VK_ALT
        if (event.isCtrlPressed)
            modifierKeyCodes += KeyEvent.VK_CONTROL
        if (event.isShiftPressed)
            modifierKeyCodes += KeyEvent.VK_SHIFT
        if (event.isMetaPressed)
            modifierKeyCodes += KeyEvent.VK_META


        // This is an exact set match, so an extra held modifier, such as Shift on a Ctrl+S hotkey,
        // makes it false.
        val modifiersPressedCorrectly = modifierKeyCodes.toSet() == modifiers.toSet()
        val buttonPressedCorrectly = (key == event.key.nativeKeyCode)

        return modifiersPressedCorrectly && buttonPressedCorrectly
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Hotkey

        // Comparing size plus containsAll makes modifier order irrelevant, so Ctrl+Shift+S equals
        // Shift+Ctrl+S.
        if (!(modifiers.size == other.modifiers.size && modifiers.containsAll(other.modifiers))) return false

        return key == other.key
    }


    override fun hashCode(): Int {
        // Hashing the modifier set keeps equal hotkeys with differently ordered modifiers at the
        // same hash.
        var result = modifiers.toSet().hashCode()
        result = 31 * result + key.hashCode()
        return result
    }
}
