/*
 * Stores the chosen hotkey string in the UI settings when invoked, suspending until the settings
 * update returns.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal class SaveHotkeySuspend(
    private val settingsManager: SettingsManager,
    private val selectedHotkey: String,
) {
    suspend operator fun invoke() {
        settingsManager.updateSettings {
            it.ui.hotkey = selectedHotkey
        }
    }
}
