/*
 * Names where an event started; e.g. Header gives EventSource to Header.
 */
package com.jetbrains.toolbox.analytics

/** The place an event was raised from. */
enum class EventSource : EventData {
    Header,
    ToolTab,
    ToolOverview,
    ToolVersions,
    ToolSettings;

    override val values get() = eventValues()
}
