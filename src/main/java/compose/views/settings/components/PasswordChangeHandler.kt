/*
 * Acts as a (String) -> Unit callback that hands each new password to a PasswordUpdateJob, run in
 * its own coroutine.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Handles password change events by launching a settings update coroutine.
 */
internal class PasswordChangeHandler(
  private val settingsManager: SettingsManager,
  private val savedPassword: MutableState<String>
) : (String) -> Unit {
  override fun invoke(password: String) {
    // The caller returns at once; each call starts a separate coroutine that is not tied to any UI
    // lifecycle.
    GlobalScope.launch {
      PasswordUpdateJob(settingsManager, password, savedPassword).run()
    }
  }
}
