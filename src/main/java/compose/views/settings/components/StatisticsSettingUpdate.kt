/*
 * Suspending action that writes its fixed enabled flag into the statistics settings through the
 * settings manager.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

class StatisticsSettingUpdate(private val settingsManager: SettingsManager, private val enabled: Boolean) {
  suspend operator fun invoke() {
    settingsManager.updateSettings {
      it.statistics.enabled = enabled
    }
  }
}
