/*
 * Suspends while the manager applies an update that sets the autostart flag.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

public suspend fun updateAutostart(settingsManager: SettingsManager, autostart: Boolean) {
    settingsManager.updateSettings { settings ->
        settings.autostart = autostart
    }
}
