/*
 * Bundles a hotkey, its action and a preview-event flag, and prints as the hotkey.
 */
package compose

import compose.navigation.Hotkey

class Shortcut(
    val hotkey: Hotkey,
    val isOnPreviewEvent: Boolean,
    val action: () -> Unit,
) {
    override fun toString(): String = hotkey.toString()
}
