/*
 * Renders the proxy credentials as two inputs side by side in one form field. The user name is
 * read from the settings' proxy auth, and the masked password is read from state the caller owns.
 * Each input saves edits through its own change handler, built with the settings manager.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import jewel.Input
import jewel.unit
import org.xnap.commons.i18n.I18n

/** The proxy user name and password. */
@Composable
internal fun ProxyDetailsContent(
    i18n: I18n,
    settings: SelfSettings,
    settingsManager: SettingsManager,
    savedPassword: MutableState<String>,
) {
    Field {
        Input(
            value = settings.proxy.auth.username,
            onChange = UsernameChangeHandler(settingsManager),
            label = i18n.tr("User name"),
        )
        Spacer(Modifier.width(3.unit))
        // The password shows savedPassword, not a settings value, and that same state is handed to
        // its change handler.
        Input(
            value = savedPassword.value,
            onChange = PasswordChangeHandler(settingsManager, savedPassword),
            label = i18n.tr("Password"),
            visualTransformation = PasswordVisualTransformation(),
        )
    }
}
