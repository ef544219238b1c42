/*
 * Names a settings section; e.g. Proxy gives EventSection to Proxy.
 */
package com.jetbrains.toolbox.analytics

/** A section of the settings screen. */
enum class EventSection : EventData {
    Tools,
    Proxy,
    Internal;

    override val values get() = eventValues()
}
