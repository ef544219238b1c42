/*
 * Each invocation registers with the window's settings manager for modal-finished events and
 * routes every event to modalFinishedHandler with the navigator held here.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.NavigatorImpl

class ModalFinishedSubscription(
    private val window: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : (DisposableEffectScope) -> Subscription<Unit> {

    /**
     * The scope argument is not used; only the returned Subscription comes back to the caller.
     */
    override fun invoke(scope: DisposableEffectScope): Subscription<Unit> {
        return window.settingsManager.onModalActionFinished { modalFinishedHandler(navigator, it) }
    }
}
