/*
 * Versions gives the pair Tab to Versions, with the key taken from the simple class name.
 */
package com.jetbrains.toolbox.analytics

/** A tab of a screen with tabs (settings, available tool). */
enum class Tab : EventData {
    Settings,
    About,
    Overview,
    Versions;

    override val values get() = eventValues()
}
