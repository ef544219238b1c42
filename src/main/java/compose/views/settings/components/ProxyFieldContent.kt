/*
 * Renders a form field for the proxy configuration URL. It shows the value read from the injected
 * SelfSettings, and each edit is written back through SettingsManager.updateSettings, so the field
 * keeps no text of its own.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.Field

import jewel.Input

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

internal class ProxyFieldContent(
    private val settings: SelfSettings,
    private val i18n: I18n,
    private val settingsManager: SettingsManager
) {

    @Composable
    internal operator fun AnimatedVisibilityScope.invoke() {
        Field {
            Input(
                settings.proxy.configurationUrl,
                onChange = { newUrl ->
                    GlobalScope.launch {
                        settingsManager.updateSettings {
                            it.proxy.configurationUrl = newUrl
                        }
                    }
                },
                label = i18n.tr(""),
            )
        }
    }
}
