/*
 * Suspends while the manager applies an update that sets installAutomatically in the update
 * settings.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

public suspend fun updateInstallAutomatically(settingsManager: SettingsManager, newValue: Boolean) {
    settingsManager.updateSettings { settings ->
        settings.update.installAutomatically = newValue
    }
}
