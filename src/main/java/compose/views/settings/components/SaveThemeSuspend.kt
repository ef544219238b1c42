/*
 * Stores the chosen Theme in the UI settings when invoked from a coroutine. Because the class is
 * private, only code in this file can create it.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.Theme

private class SaveThemeSuspend(
    private val settingsManager: SettingsManager,
    private val selectedTheme: Theme,
) {
    suspend operator fun invoke() {
        settingsManager.updateSettings {
            it.ui.theme = selectedTheme
        }
    }
}
