/*
 * Names the input kind; e.g. Hotkey gives EventGenerator to Hotkey.
 */
package com.jetbrains.toolbox.analytics

/** The input that caused an event. */
enum class EventGenerator : EventData {
    Mouse,
    Keyboard,
    Hotkey;

    override val values get() = eventValues()
}
