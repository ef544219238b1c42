/*
 * Username counterpart of PasswordUpdateJob, launched by UsernameChangeHandler for each new
 * username.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

/**
 * Suspend job for username updates.
 */
internal class UsernameUpdateJob(
  private val settingsManager: SettingsManager,
  private val username: String,
) {
  suspend fun run() {
    // Unlike the password path, no Compose state is passed here.
    settingsManager.updateSettings(ProxySectionUsernameUpdate(username))
  }

}
