/*
 * Exposes the current settings, a single update entry point, and signals for settings changes,
 * blocking actions and proxy credential prompts.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings

/** Holds and saves the app settings. */
interface SettingsManager {
    /**
     * SettingsManagerImpl replaces this object on each update, so a reference held elsewhere keeps
     * the old values.
     */
    val settings: SelfSettings

    /** Fires with the old and the new settings after every change. */
    val settingsChanged: Signal<Pair<SelfSettings, SelfSettings>>

    /** Fires with the description of a long action that blocks the UI. */
    val onModalActionProgress: Signal<String>

    val onModalActionFinished: Signal<Unit>

    /** Fires with the proxy address when the proxy asks for credentials. */
    val onProxyCredentialsRequired: Signal<String>

    /** Applies [update] to the settings, saves them and fires [settingsChanged]. */
    suspend fun updateSettings(update: (SelfSettings) -> Unit)
}
