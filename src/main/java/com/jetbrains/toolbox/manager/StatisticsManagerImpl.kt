/*
 * Writes usage events to a local JSON-lines log and hands that log to a receiver on request. Every
 * event method goes through log, which checks the statistics switch and then appends one object
 * holding a timestamp, the group name and the event's data.
 */
package com.jetbrains.toolbox.manager

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem

import stubs.analytics.AnalyticsReceiver

import java.io.File
import java.time.Instant

/** Appends the events, one JSON object a line, to an event log in [dataDir] while statistics are enabled. */
class StatisticsManagerImpl(
    private val settingsManager: SettingsManager,
    private val osIntegrationManager: OSIntegrationManager,
    dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
    private val receiver: AnalyticsReceiver = AnalyticsReceiver(File(dataDir, "analytics-received.jsonl")),
) : StatisticsManager {
    private val mapper = jacksonObjectMapper()
    private val eventLog = File(dataDir, "events.jsonl")

    override fun event(counter: Counters.UI, data: EventData) = log(counter.name, data)

    /**
     * Event data are joined with +, and a null source adds an empty map.
     */
    override fun whatsNew(action: EventAction, generator: EventGenerator, version: String, source: EventSource?) =
        log(WHATS_NEW, action + generator + EventData("Version" to version) + (source ?: EventData(emptyMap())))

    override fun whatsNewUpdateClicked(item: ApplicationManagerModelRemoteFeedItem) =
        log(WHATS_NEW, EventData("Clicked" to "Update") + EventData.Tool(item.applicationType) + EventData.Build(item.build))

    override fun whatsNewSkipClicked(item: ApplicationManagerModelRemoteFeedItem) =
        log(WHATS_NEW, EventData("Clicked" to "Skip") + EventData.Tool(item.applicationType) + EventData.Build(item.build))

    /**
     * Passes the whole log text to the receiver and leaves the file as it is; when no log exists,
     * nothing is sent.
     */
    override suspend fun forcedDumpJBAnalytics() {
        if (eventLog.exists()) receiver.receive(eventLog.readText())
    }

    override suspend fun openEventLog() {
        eventLog.parentFile.mkdirs()
        // Creates an empty log if none exists, so the path opened next always exists.
        eventLog.createNewFile()
        osIntegrationManager.openPath(eventLog.path)
    }

    /**
     * Synchronized so that concurrent callers append whole lines one at a time.
     */
    @Synchronized
    private fun log(group: String, data: EventData) {
        // Checked on every call, so turning statistics off takes effect at once; events logged
        // while it is off are dropped, not queued.
        if (!settingsManager.settings.statistics.enabled) return
        eventLog.parentFile.mkdirs()
        eventLog.appendText(mapper.writeValueAsString(mapOf("time" to Instant.now().toString(), "group" to group) + data.values) + "\n")
    }

    private companion object {
        const val WHATS_NEW = "WhatsNew"
    }
}
