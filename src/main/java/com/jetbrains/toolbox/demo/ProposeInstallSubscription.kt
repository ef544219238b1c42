/*
 * Registers with the window's feed manager for install proposals and hands each proposed
 * RemoteFeedItem to a ProposeInstallNavigation built around the stored navigator.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import navigation.NavigatorImpl

class ProposeInstallSubscription(
    private val window: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : (DisposableEffectScope) -> Subscription<RemoteFeedItem> {

    override fun invoke(scope: DisposableEffectScope): Subscription<RemoteFeedItem> {
        // A fresh ProposeInstallNavigation is created for every item rather than being shared
        // between them.
        return window.feedjetManager.proposeInstallItem { item -> ProposeInstallNavigation(navigator).navigate(item) }
    }
}
