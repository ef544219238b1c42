/*
 * Suspending step that wraps the flag in a SetUpdateAllAutomatically edit and passes it to
 * SettingsManager.updateSettings.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

class ToolsUpdateAllAutomaticallyJob(private val settingsManager: SettingsManager, private val updateAllAutomatically: Boolean)  {
    suspend fun update() {
        settingsManager.updateSettings(SetUpdateAllAutomatically(updateAllAutomatically))
    }
}
