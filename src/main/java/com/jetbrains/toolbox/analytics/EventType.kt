/*
 * Names the tool kind; e.g. Online gives EventType to Online.
 */
package com.jetbrains.toolbox.analytics

/** The kind of tool an event is about. */
enum class EventType : EventData {
    Installed,
    Online,
    ChildInstalled;

    override val values get() = eventValues()
}
