/*
 * Models analytics payloads as string maps: enum entries contribute their class and entry names,
 * the companion's factories build single named pairs, and plus merges payloads.
 */
package com.jetbrains.toolbox.analytics

/**
 * Data sent with an analytics event: key/value pairs. The event enums ([EventAction], [EventGenerator], …)
 * are pieces of it, each one pair; pieces combine with `+` into one [EventData].
 */
interface EventData {
    val values: Map<String, String>

    /**
     * Map plus lets the right side win when keys clash; e.g. Tool("a") + Tool("b") keeps Tool to
     * b.
     */
    operator fun plus(other: EventData): EventData = EventData(values + other.values)

    object Selected {
        // Stores the flag as the text "true" or "false".
        fun ToolTabOpened(opened: Boolean): EventData = EventData("ToolTabOpened" to opened.toString())
    }

    companion object {
        operator fun invoke(pairs: Map<String, String>): EventData = object : EventData {
            override val values = pairs
        }

        operator fun invoke(pair: Pair<String, String>): EventData = EventData(mapOf(pair))

        fun Tool(applicationType: String): EventData = EventData("Tool" to applicationType)

        fun Build(build: String): EventData = EventData("Build" to build)

        fun Link(type: String): EventData = EventData("Link" to type)

        fun ManuallyInstalled(manuallyInstalled: Boolean): EventData =
            EventData("ManuallyInstalled" to manuallyInstalled.toString())
    }
}

/** The pair of an event enum entry: its enum's name to its own name. */
internal fun Enum<*>.eventValues(): Map<String, String> = mapOf(declaringJavaClass.simpleName to name)
