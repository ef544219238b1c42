/*
 * Function object that takes a new application quality and updates the stored update filter in a
 * GlobalScope coroutine; copy keeps the filter's other fields.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationQuality
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QualityChangeListener(private val settingsManager: SettingsManager) : (ApplicationQuality) -> Unit {
  override fun invoke(quality: ApplicationQuality) {
    GlobalScope.launch {
      settingsManager.updateSettings {
        it.update.filter = it.update.filter.copy(quality = quality)
      }
    }
  }
}
