/*
 * Defines the usage-event API: UI counters, what's-new open, close, update and skip events, a
 * forced send of the recorded events, and opening the event log.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem

/** Records usage events. */
interface StatisticsManager {
    fun event(counter: Counters.UI, data: EventData)

    /** Records opening or closing what's new of [version]. */
    fun whatsNew(action: EventAction, generator: EventGenerator, version: String, source: EventSource? = null)

    /**
     * A convenience overload that records the item's version.
     */
    fun whatsNew(
        action: EventAction,
        generator: EventGenerator,
        item: ApplicationManagerModelRemoteFeedItem,
        source: EventSource? = null,
    ) = whatsNew(action, generator, item.version, source)

    fun whatsNewUpdateClicked(item: ApplicationManagerModelRemoteFeedItem)

    fun whatsNewSkipClicked(item: ApplicationManagerModelRemoteFeedItem)

    /** Sends the recorded events now. */
    suspend fun forcedDumpJBAnalytics()

    suspend fun openEventLog()
}
