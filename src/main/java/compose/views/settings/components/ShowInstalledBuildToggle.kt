/*
 * Callable toggle that writes the given Boolean to the internal showInstalledBuild setting.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShowInstalledBuildToggle(
    private val settingsManager: SettingsManager,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        GlobalScope.launch {
            // The update runs in a GlobalScope coroutine, so invoke returns at once and the
            // setting changes later.
            settingsManager.updateSettings { settings ->
                settings.internal.apply {
                    showInstalledBuild = value
                }
            }
        }
    }
}
