/*
 * Shows one radio button per ProxyType value, labeled from the description map or the fallback
 * string, with the constructor's proxyType preselected; choosing one writes the new type into the
 * proxy settings asynchronously.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType
import jewel.RadioButtonGroup
import jewel.RadioItem
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ProxyTypeSelector(
    private val proxyType: ProxyType,
    private val proxyTypeDescriptions: Map<ProxyType, String>,
    private val defaultValue: String,
    private val settingsManager: SettingsManager,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        RadioButtonGroup(
            items = ProxyType.values().map { proxyType ->
                RadioItem(proxyTypeDescriptions.getOrDefault(key = proxyType, defaultValue = defaultValue), proxyType)
            },
            selectedValue = proxyType,
            onSelect = { newProxyType ->
                GlobalScope.launch {
                    settingsManager.updateSettings { settings ->
                        settings.proxy.type = newProxyType
                    }
                }
            },
        )
    }
}
