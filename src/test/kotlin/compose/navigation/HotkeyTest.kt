/*
 * Checks Hotkey matching and labels against Compose key events built from AWT virtual key codes.
 * The press helper builds a KeyDown event with chosen Ctrl and Shift flags through an internal
 * Compose constructor, which needs the opt-in.
 */
package compose.navigation

import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import java.awt.event.KeyEvent
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class HotkeyTest {
    @OptIn(InternalComposeUiApi::class)
    private fun press(key: Int, ctrl: Boolean = false, shift: Boolean = false) =
        androidx.compose.ui.input.key.KeyEvent(Key(key), KeyEventType.KeyDown, isCtrlPressed = ctrl, isShiftPressed = shift)

    @Test
    fun matchesExactlyItsModifiersAndKey() {
        val ctrlU = Hotkey(KeyEvent.VK_CONTROL, KeyEvent.VK_U)
        val ctrlShiftU = Hotkey(listOf(KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT), KeyEvent.VK_U)
        // Only the exact pair matches: a missing Ctrl, a different key or an extra Shift each fail
        // against ctrlU.
        assertTrue(ctrlU.matches(press(KeyEvent.VK_U, ctrl = true)))
        assertFalse(ctrlU.matches(press(KeyEvent.VK_U)))
        assertFalse(ctrlU.matches(press(KeyEvent.VK_R, ctrl = true)))
        assertFalse(ctrlU.matches(press(KeyEvent.VK_U, ctrl = true, shift = true)))
        assertTrue(ctrlShiftU.matches(press(KeyEvent.VK_U, ctrl = true, shift = true)))
        // With no modifiers at all, holding Ctrl is still an extra modifier and fails the match.
        assertFalse(Hotkey(KeyEvent.VK_ESCAPE).matches(press(KeyEvent.VK_ESCAPE, ctrl = true)))
    }

    @Test
    fun labelNamesModifiersThenKey() {
        val label = Hotkey(KeyEvent.VK_CONTROL, KeyEvent.VK_Q).toString()
        val ctrl = KeyEvent.getKeyText(KeyEvent.VK_CONTROL)
        val q = KeyEvent.getKeyText(KeyEvent.VK_Q)
        // The label is checked by prefix and suffix against AWT's own key texts, so the test does
        // not depend on the separator or on the platform's key names.
        assertTrue(label.startsWith(ctrl) && label.endsWith(q), label)
        assertEquals(KeyEvent.getKeyText(KeyEvent.VK_ESCAPE), Hotkey(KeyEvent.VK_ESCAPE).toString())
    }
}
