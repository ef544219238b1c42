/*
 * A (Boolean) -> Unit callback that saves the given flag into settings.ui.windowMode through
 * updateSettings. Because the update is launched on GlobalScope, invoke returns without waiting
 * for it.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class WindowModeChangeHandler(private val settingsManager: SettingsManager): (Boolean) -> Unit {

    override fun invoke(windowMode: Boolean) {
        GlobalScope.launch {
            settingsManager.updateSettings { settings ->
                settings.ui.windowMode = windowMode
            }
        }
    }
}
