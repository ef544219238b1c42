package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Handles username change events by launching a settings update coroutine.
 */
internal class UsernameChangeHandler(
  private val settingsManager: SettingsManager
) : (String) -> Unit {
  override fun invoke(username: String) {
    GlobalScope.launch {
      UsernameUpdateJob(settingsManager, username).run()
    }
  }
}
