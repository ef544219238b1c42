/*
 * Suspending step that passes a SetChannelHistory edit for the given value to
 * SettingsManager.updateSettings.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

class ChannelHistoryJob(private val settingsManager: SettingsManager, private val newValue: Boolean) {
    suspend fun update() {
        settingsManager.updateSettings(SetChannelHistory(newValue))
    }
}
