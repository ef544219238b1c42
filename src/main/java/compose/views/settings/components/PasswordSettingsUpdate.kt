package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.SelfSettings

/**
 * Settings update logic for the password.
 * Updates the saved password state and the proxy auth password.
 */
internal class PasswordSettingsUpdate(
  private val password: String,
  private val savedPassword: MutableState<String>
) : (SelfSettings) -> Unit {
  override fun invoke(settings: SelfSettings) {
    savedPassword.value = password
    settings.proxy.auth.password = password
  }
}
