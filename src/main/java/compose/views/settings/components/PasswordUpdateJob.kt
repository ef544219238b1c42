/*
 * Carries one password change into SettingsManager as a suspend step, called from
 * PasswordChangeHandler's coroutine.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.SettingsManager

/**
 * Suspend job for password updates.
 */
internal class PasswordUpdateJob(
  private val settingsManager: SettingsManager,
  private val password: String,
  private val savedPassword: MutableState<String>,
) {
  suspend fun run() {
    // savedPassword is passed along so PasswordSettingsUpdate can set it together with the proxy
    // password.
    settingsManager.updateSettings(PasswordSettingsUpdate(password, savedPassword))
  }

}
