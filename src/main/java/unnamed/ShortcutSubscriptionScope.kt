/*
 * Registers shortcuts on a window and appends each returned Shortcut to a list the caller
 * supplies. Only code in the same module can create a scope.
 */
package unnamed

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode
import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey

class ShortcutSubscriptionScope internal constructor(
    private val shortcuts: MutableList<Shortcut>,
    private val window: ApplicationWindow
) {

    /**
     * Wraps the key's native code in a Hotkey, then registers it the same way as the Hotkey
     * overload.
     */
    fun addShortcut(key: Key, onPreviewEvent: Boolean = true, action: () -> Unit) {
        shortcuts.add(window.addShortcut (Hotkey(key.nativeKeyCode), onPreviewEvent, action))
    }

    fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean = true, action: () -> Unit) {
        shortcuts.add(window.addShortcut (hotkey, onPreviewEvent, action))
    }
}
