/*
 * Builds, for a DisposableEffectScope, the subscription that sends license-agreement requests from
 * the application manager to the license screen.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.ToolAndItem

import navigation.NavigatorImpl
import navigation.Screen

class LicenseAgreementSubscription(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl
) : (DisposableEffectScope) -> Subscription<ToolAndItem> {

    /**
     * The scope is not used; each value the callback receives is wrapped in
     * Screen.LicenseAgreement and navigated to.
     */
    override fun invoke(scope: DisposableEffectScope): Subscription<ToolAndItem> =
        toolboxWindow.applicationManager.askToAcceptLicenseAgreement {
            navigator.navigate(Screen.LicenseAgreement(it))
        }
}
