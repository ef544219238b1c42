package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.Subscription
import compose.views.settings.Fields
import kotlinx.coroutines.launch
import navigation.NavigatorImpl
import navigation.Screen

/**
 * Subscribes to proxy credential requests and shows a snackbar for each of them;
 * accepting updates the settings, declining opens the proxy settings screen.
 */
class ProxyCredentialsEffect(private val window: ToolboxWindow, private val navigator: NavigatorImpl) : (DisposableEffectScope) -> Subscription<String> {
    override fun invoke(scope: DisposableEffectScope): Subscription<String> {
        return window.settingsManager.onProxyCredentialsRequired { proxyUrl ->
            window.launch {
                val accept = window.snackbarManager.showSnackbar(
                    SnackbarInfo.editProxySettings(proxyUrl)
                )

                if (accept == true) {
                    window.settingsManager.updateSettings(ProxyDisabler)
                } else if (accept == false) {
                    navigator.navigate(Screen.Settings(Fields.Proxy))
                }
            }
        }
    }
}
