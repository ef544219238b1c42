/*
 * Clears the window's default key-down handler when the owning Compose effect is disposed.
 */
package views

import androidx.compose.runtime.DisposableEffectResult
import compose.ApplicationWindow

class SearchFieldDisposable(
    private val window: ApplicationWindow,
) : DisposableEffectResult {

    override fun dispose() {
        window.defaultKeyDownAction = null
    }
}
