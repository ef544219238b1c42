/*
 * Registers with the window's settings manager for settings changes and passes each old/new
 * SelfSettings pair to settingsChangedHandler. That handler writes into the two MutableState
 * holders given at construction, so any code reading those holders sees the updates.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.SelfSettings
import org.xnap.commons.i18n.I18n

class SettingsChangedSubscription(
    private val window: ToolboxWindow,
    private val uiTranslatorDelegate: MutableState<I18n>,
    private val settingsDelegate: MutableState<SelfSettings>,
) : (DisposableEffectScope) -> Subscription<Pair<SelfSettings, SelfSettings>> {

    override fun invoke(scope: DisposableEffectScope): Subscription<Pair<SelfSettings, SelfSettings>> {
        // Registration happens on each invoke, and the scope parameter is not used.
        return window.settingsManager.settingsChanged {
            settingsChangedHandler(
                uiTranslatorDelegate,
                settingsDelegate,
                it
            )
        }
    }
}
