/*
 * Names a counted menu item; Remove is the only one.
 */
package com.jetbrains.toolbox.analytics

/** An item picked in a tool's menu. */
enum class SelectedItem : EventData {
    Remove;

    override val values get() = eventValues()

    /**
     * Matching is exact and case-sensitive: "Remove" maps to Remove, while "remove" gives null.
     */
    companion object {
        /** The item named by the menu key [value], or null when the key is not counted. */
        fun mapValueToEventData(value: String): EventData? = entries.firstOrNull { it.name == value }
    }
}
