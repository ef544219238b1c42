/*
 * Declares the window services the UI relies on: token-keyed cursor changes, focus-loss
 * suppression, keyboard shortcut registration and a fallback key-down handler.
 */
package compose

import androidx.compose.ui.input.key.KeyEvent

import compose.jewel.Cursor
import compose.navigation.Hotkey

import java.awt.Frame

interface ApplicationWindow {
    val window: Frame?
    val handle: Long

    fun setCursor(cursor: Cursor, token: Int)

    fun revertCursor(token: Int)

    fun preventWindowFocusLoss(action: () -> Unit)

    /**
     * The returned Shortcut is the handle later passed to removeShortcut.
     */
    fun addShortcut(
        hotkey: Hotkey,
        onPreviewEvent: Boolean = true,
        action: () -> Unit,
    ): Shortcut

    fun removeShortcut(shortcut: Shortcut)

    var defaultKeyDownAction: ((KeyEvent) -> Boolean)?
}
