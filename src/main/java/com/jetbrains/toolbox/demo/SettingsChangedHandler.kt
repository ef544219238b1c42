/*
 * Applies an old/new settings pair to Compose state: the translator state changes only on a
 * language switch, and the settings state changes every time.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.i18n.i18n
import org.xnap.commons.i18n.I18n

suspend fun settingsChangedHandler(
    uiTranslatorDelegate: MutableState<I18n>,
    settingsDelegate: MutableState<SelfSettings>,
    change: Pair<SelfSettings, SelfSettings>,
) {
    val (oldSettings, newSettings) = change
    // Reload the translator only when the UI language changed
    if (oldSettings.ui.language != newSettings.ui.language) {
        // Reads the shared i18n value rather than building a translator from newSettings.
        uiTranslatorDelegate.value = i18n
    }
    settingsDelegate.value = newSettings
}
