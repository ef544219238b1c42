/*
 * Registers with the window's settings manager for modal-action progress events and forwards each
 * description string to modalProgressHandler, which navigates to a ModalAction screen showing it.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.NavigatorImpl

class ModalProgressSubscription(
    private val window: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : (DisposableEffectScope) -> Subscription<String> {

    override fun invoke(scope: DisposableEffectScope): Subscription<String> {
        return window.settingsManager.onModalActionProgress { description ->
            modalProgressHandler(
                navigator,
                description
            )
        }
    }
}
