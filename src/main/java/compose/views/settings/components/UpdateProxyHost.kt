/*
 * Stores the given host as the proxy host through SettingsManager.updateSettings, so callers must
 * be inside a coroutine.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal suspend fun updateProxyHost(settingsManager: SettingsManager, host: String) {
    settingsManager.updateSettings {
        it.proxy.host = host
    }
}
